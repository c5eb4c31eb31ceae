// Stand-in for the store billing library's billing error.
package L3;

public class a_2 {
    public enum Type {
        BILLING_UNAVAILABLE
    }

    private final Type type;

    public a_2(Type type) {
        this.type = type;
    }

    public Type a() {
        return type;
    }
}

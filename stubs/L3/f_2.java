// Stand-in for the store billing library's purchase record: the product id and its purchase token.
package L3;

public class f_2 {
    private final String productId;
    private final String token;

    public f_2(String productId, String token) {
        this.productId = productId;
        this.token = token;
    }

    public String a() {
        return productId;
    }

    public String c() {
        return token;
    }
}

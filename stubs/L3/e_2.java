// Stand-in for the store billing library's product details: the product id and its price.
package L3;

public class e_2 {
    private final String productId;
    private final String price;

    public e_2(String productId, String price) {
        this.productId = productId;
        this.price = price;
    }

    public String b() {
        return price;
    }

    public String c() {
        return productId;
    }
}

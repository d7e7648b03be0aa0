/*
 * Stand-in server: one product of the billing server's catalogue.
 */
package standin;

public class Product {

    /** The SDK product id (the value of the game's productId → SDK product map). */
    public final String id;
    public final String name;
    /** Price in yuan, as text ("6"). */
    public final String price;
    public final String summary;
    public final String gold;

    public Product(String id, String name, String price, String summary, String gold) {
        this.id = id;
        this.name = name;
        this.price = price;
        this.summary = summary;
        this.gold = gold;
    }

    public int priceYuan() {
        try {
            return (int) Math.round(Double.parseDouble(price));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public String toString() {
        return "Product{" + id + ", " + name + ", " + price + "}";
    }
}

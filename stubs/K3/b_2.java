// Stand-in for the store billing library's billing result, passed along with fetched purchases.
package K3;

public class b_2 {
}

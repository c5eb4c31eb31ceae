// Stand-in for the store billing library's answer to "is this product bought".
package K3;

public enum c_2 {
    YES,
    NO,
    PURCHASED_PRODUCTS_NOT_FETCHED_YET
}

/*
 * Tries a customer.prop file at two fixed system paths in order. It records the content and path
 * of the first one whose content is not empty. When neither has content, the returned object stays
 * empty.
 */
package app.collector;

import org.json.JSONException;
import org.json.JSONObject;

class CustomerPropInfo {

  private static final String[] CUSTOMER_PROP_PATHS = {"/system/xhl/customer.prop", "/system/media/customer.prop"};

  public static JSONObject getCustomerProp() throws JSONException {

    JSONObject customerProps = new JSONObject();
    String fileData;

    for (String customerProp : CUSTOMER_PROP_PATHS) {
      fileData = FileUtils.readFile(customerProp);
      if (!fileData.isEmpty()) {
        customerProps.put("content", fileData);
        customerProps.put("path", customerProp);
        break;
      }
    }

    return customerProps;

  }
}

/*
 * Builds a product list from the "product" entry of the data object, where each key is a product
 * id mapped to an object of name, price, summary and gold strings.
 */
package com.callaren.sdk.entity.response;

import com.callaren.sdk.entity.MrProduct;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 查询道具应答类
 */
public class ResponseQueryItemData extends ResponseData {

    private List<MrProduct> products;

    public ResponseQueryItemData(String data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject jsonData) {
        products = new ArrayList<MrProduct>();

        // Reading the entry as a string and parsing it again accepts both a nested object and JSON
        // text; a missing entry gives "", whose parse throws and leaves the list empty.
        String jsonProductStr = jsonData.optString("product");

        try {
            JSONObject jsonObject = new JSONObject(jsonProductStr);

            Iterator<String> it = jsonObject.keys();
            while (it.hasNext()) {
                String key = it.next();

                JSONObject item = jsonObject.optJSONObject(key);

                String productName = item.optString("product_name", "");
                String price = item.optString("price", "");
                String summary = item.optString("summary", "");
                String gold = item.optString("gold", "");

                // MrProduct takes summary before price, unlike the order the values are read
                // above.
                products.add(new MrProduct(key, productName, summary, price, gold));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<MrProduct> getR2ProductList() {
        return products;
    }
}

/*
 * Holds one product record read from a JSON object, and writes it back out under the same keys.
 * The JSON constructor fills every field, replacing a null or absent key with 0 or an empty
 * string. toJson emits the current field values, so its output can be read by that constructor
 * again. Each field is a plain mutable value with its own getter and setter, and the class extends
 * BaseModel parameterised on itself.
 */
package com.ralnotro.embroiderydesigns.talaffuzapp.facades;

import com.data.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

public class Product extends BaseModel<Product> {

    Integer productId;

    String productName;
    String productPic;
    /**
     * Read from and written to the key "img_path", not a key named after the field, while
     * productPic uses "product_pic".
     */
    String productPicHigh;
    Integer catId;
    String comment;
    Integer fileRate;
    Integer imgRate;
    Integer productStatus;


    public Product() {
    }


    /**
     * isNull is true both for a missing key and for an explicit JSON null, so {"id":null} and {}
     * both give productId 0. If a read throws, for example getInt on an "id" holding non-numeric
     * text, the exception is printed and swallowed. Fields set before it keep their values and the
     * rest stay null.
     */
    public Product(JSONObject productJsonObject) {
        try {
            setProductId(productJsonObject.isNull("id") ? 0 : productJsonObject.getInt("id"));
            setProductName(!productJsonObject.isNull("product_name") ? productJsonObject.getString("product_name") : "");
            setProductPic(!productJsonObject.isNull("product_pic") ? productJsonObject.getString("product_pic") : "");
            setProductPicHigh(!productJsonObject.isNull("img_path") ? productJsonObject.getString("img_path") : "");
            setCatId(productJsonObject.isNull("cat_id") ? 0 : productJsonObject.getInt("cat_id"));
            setComment(!productJsonObject.isNull("comment") ? productJsonObject.getString("comment") : "");
            setFileRate(productJsonObject.isNull("file_rate") ? 0 : productJsonObject.getInt("file_rate"));
            setImgRate(productJsonObject.isNull("img_rate") ? 0 : productJsonObject.getInt("img_rate"));
            setProductStatus(productJsonObject.isNull("product_status") ? 0 : productJsonObject.getInt("product_status"));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The product as the JSON that the JSON constructor reads; null fields are left out.
     */
    public JSONObject toJson() throws JSONException {
        // A product from the no-argument constructor has every field null, so this returns {}.
        // Reading that back through the JSON constructor gives 0 and "" rather than nulls.
        return new JSONObject().put("id", productId).put("product_name", productName)
                .put("product_pic", productPic).put("img_path", productPicHigh).put("cat_id", catId)
                .put("comment", comment).put("file_rate", fileRate).put("img_rate", imgRate)
                .put("product_status", productStatus);
    }

    public Integer getCatId() {
        return this.catId;
    }

    public String getComment() {
        return this.comment;
    }

    public Integer getFileRate() {
        return this.fileRate;
    }

    public Integer getImgRate() {
        return this.imgRate;
    }

    public Integer getProductId() {
        return this.productId;
    }

    public String getProductName() {
        return this.productName;
    }

    public String getProductPic() {
        return this.productPic;
    }

    public String getProductPicHigh() {
        return this.productPicHigh;
    }

    public Integer getProductStatus() {
        return this.productStatus;
    }

    public void setCatId(Integer catId) {
        this.catId = catId;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setFileRate(Integer fileRate) {
        this.fileRate = fileRate;
    }

    public void setImgRate(Integer imgRate) {
        this.imgRate = imgRate;
    }

    public void setProductId(Integer productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductPic(String productPic) {
        this.productPic = productPic;
    }

    public void setProductPicHigh(String productPicHigh) {
        this.productPicHigh = productPicHigh;
    }

    public void setProductStatus(Integer productStatus) {
        this.productStatus = productStatus;
    }
}

/*
 * Flattens a storefront order into plain fields: price totals, the phone number, order number,
 * shipping address, processing time, URLs, and one OrderLineItemModel per line item. The getters
 * build display strings from these fields: a title from the line items, a combined address, the
 * main image and a formatted date. Line items keep only the title, the quantity and the variant
 * image.
 */
package com.common.app.model;

import com.common.app.utils.ObjectUtil;
import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class OrderModel {
    private ID mID;
    private Storefront.CurrencyCode mCurrencyCode;
    private String mPhone;

    private BigDecimal mTotalPrice;

    private BigDecimal mSubtotalPrice;
    private BigDecimal mTotalRefunded;
    private BigDecimal mTotalShippingPrice;
    private BigDecimal mTotalTax;

    private int mOrderNumber;


    private ArrayList<OrderLineItemModel> mLineItems = new ArrayList<>();
    private Storefront.MailingAddress mShippingAddresses;
    private DateTime mProcessedAt;
    private String mCustomerUrl;
    private String mOrderStatusUrl;






    public OrderModel(Storefront.OrderEdge orderEdge) {
        Storefront.Order order = orderEdge.getNode();

        mID = order.getId();

        mCurrencyCode = order.getCurrencyCode();
        mPhone = order.getPhone();
        mOrderNumber = order.getOrderNumber();
        mTotalPrice= order.getTotalPrice();
        mSubtotalPrice = order.getSubtotalPrice();
        mTotalRefunded = order.getTotalRefunded();
        mTotalShippingPrice = order.getTotalShippingPrice();
        mTotalTax = order.getTotalTax();
        mShippingAddresses = order.getShippingAddress();
        mProcessedAt = order.getProcessedAt();
        mCustomerUrl = order.getCustomerUrl();



        // Line items keep the order's edge order. getOrderTitle and getMainImage read the first
        // one.
        for (Storefront.OrderLineItemEdge edge : order.getLineItems().getEdges()) {

            Storefront.OrderLineItem lineItem = edge.getNode();

            // The second argument is the order's ID string. The constructor does not use it.
            OrderLineItemModel orderLineItemModel = new OrderLineItemModel(edge,mID.toString());

            mLineItems.add(orderLineItemModel);

        }
        mOrderStatusUrl = order.getStatusUrl();



    }

    public String getPhone() {
        return mPhone;
    }

    public BigDecimal getTotalPrice() {
        return mTotalPrice;
    }

    public BigDecimal getSubtotalPrice() {
        return mSubtotalPrice;
    }
    public BigDecimal getTotalRefunded() {
        return mTotalRefunded;
    }
    public BigDecimal getTotalShippingPrice() {
        return mTotalShippingPrice;
    }
    public BigDecimal getTotalTax() {
        return mTotalTax;
    }


    public int getOrderNumber() {
        return mOrderNumber;
    }

    public String getOrderTitle(){
        if(mLineItems.size()>1){
            // For example, three line items give the first title followed by " +2".
            return mLineItems.get(0).getTitle() + " +" + Integer.toString( mLineItems.size()-1);
        }else{
            return mLineItems.get(0).getTitle();
        }

    }

    public String getCustomerUrl() {
        return mCustomerUrl;
    }

    public String getOrderStatusUrl() {
        return mOrderStatusUrl;
    }

    public String getAddressName(){
        return ObjectUtil.isNotNull(mShippingAddresses) ? mShippingAddresses.getName() : "";
    }

    public boolean IsTaxInCluded(){
        if (mSubtotalPrice.doubleValue() + mTotalShippingPrice.doubleValue() + mTotalTax.doubleValue() == mTotalPrice.doubleValue()) {
        }
        return false;
    }

    public String getCombinedAddress(){
        if(ObjectUtil.isNotNull(mShippingAddresses)){
           return mShippingAddresses.getAddress1() + (ObjectUtil.isNotNull(mShippingAddresses.getAddress2()) ? " " + mShippingAddresses.getAddress2() : "") + "\n"+
                    mShippingAddresses.getCity() +" " + mShippingAddresses.getCountry();
        }else{
            return "";
        }
    }
    /**
     * Comes from the first line item and is null when that item had no variant image.
     */
    public String getMainImage(){
        return mLineItems.get(0).getImage();
    }

    public class OrderLineItemModel {
        private ID mID;
        private BigDecimal mIndividualPrice;
        private String mProductID;
        private Double mTotalPrice;
        private String mTitle;
        private Storefront.SelectedOption[] mSelectedOption;
        /**
         * Starts empty, and the constructor never fills it.
         */
        HashMap<String,String> mSelectedOptions = new HashMap<>();
        private String mImage;
        private int mQuantity;



        OrderLineItemModel(Storefront.OrderLineItemEdge orderLineItemEdge,String orderId) {


            Storefront.OrderLineItem lineItem = orderLineItemEdge.getNode();

            mTitle = lineItem.getTitle();
            mQuantity = lineItem.getQuantity();
            // The image is set only when both the variant and its image exist; otherwise it stays
            // null.
            if (ObjectUtil.isNotNull(lineItem.getVariant()) && ObjectUtil.isNotNull(lineItem.getVariant().getImage())) {
                mImage = lineItem.getVariant().getImage().getTransformedSrc();
            }


        }

        public ID getID() {
            return mID;
        }

        public String getTitle() {
            return mTitle;
        }
        public String getImage() {
            return mImage;
        }

        public HashMap<String, String> getSelectedOptions() {
            return mSelectedOptions;
        }
    }
    public String getOrderDate() {
        // Formats the processing time as a four-digit year, two-digit month and two-digit day
        // joined by hyphens.
        DateTimeFormatter df = DateTimeFormat.forPattern("yyyy-MM-dd");
        return mProcessedAt.toString(df);
    }
}

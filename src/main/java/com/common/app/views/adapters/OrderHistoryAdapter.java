/*
 * Lists past orders as rows that show a title, a date, a total price and an image, and opens an
 * order's status URL through the host's navigation callback when a row is tapped. The constructor
 * stores the caller's order list by reference and keeps the context as NavigationInterface when it
 * implements it. onBindViewHolder fetches the order at the position and lets the row holder fill
 * its views and set the click listener.
 */
package com.common.app.views.adapters;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.common.app.R;
import com.common.app.block.utility.Formatters;
import com.common.app.managers.DataManager;
import com.common.app.managers.interfaces.NavigationInterface;
import com.common.app.model.OrderModel;
import com.common.app.utils.ObjectUtil;

import java.util.ArrayList;

public class OrderHistoryAdapter extends RecyclerView.Adapter<OrderHistoryAdapter.SingleItemRowHolder> {

    /**
     * The list starts out empty, but the constructor always replaces it with the caller's list.
     */
    private ArrayList<OrderModel> orderList = new ArrayList<OrderModel>();
    private Context mContext = null;
    private DisplayMetrics mDm = null;
    private NavigationInterface mCallback = null;

    /**
     * This is read once, when the class is first initialized, from the DataManager singleton, so
     * it keeps that value for the life of the process.
     */
    private static final String SHOP_CURRENCY = DataManager.getInstance().getShopCurrency();

    public OrderHistoryAdapter(Context context, ArrayList<OrderModel> collectionList) {
        this.orderList = collectionList;
        this.mContext = context;
        if (context instanceof NavigationInterface) {
            mCallback = (NavigationInterface) context;
        }
        mDm = new DisplayMetrics();
    }

    @Override
    public OrderHistoryAdapter.SingleItemRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_list_item, null);
        return new OrderHistoryAdapter.SingleItemRowHolder(itemView);
    }

    @Override
    public void onBindViewHolder(OrderHistoryAdapter.SingleItemRowHolder singleItemRowHolder, int position) {
        OrderModel singleItem = orderList.get(position);
        singleItemRowHolder.bind(singleItem, position, mCallback);
    }

    @Override
    public int getItemCount() {
        return orderList.size();
    }

    public class SingleItemRowHolder extends RecyclerView.ViewHolder {

        protected TextView orderTitle = null;
        protected ImageView orderImage = null;
        protected TextView orderDate = null;
        protected TextView orderTotalPrice = null;

        SingleItemRowHolder(View view) {
            super(view);

            orderTitle = (TextView) view.findViewById(R.id.orderTitle);
            orderImage = (ImageView) view.findViewById(R.id.orderImage);
            orderDate = (TextView) view.findViewById(R.id.orderDate);
            orderTotalPrice = (TextView) view.findViewById(R.id.orderTotalPrice);
        }

        /**
         * Title and date are set back to VISIBLE on every bind because a recycled row keeps
         * whatever visibility it had before.
         */
        void bind(OrderModel singleItem, int position, NavigationInterface navigationCallback) {
            orderTitle.setVisibility(View.VISIBLE);
            orderDate.setVisibility(View.VISIBLE);

            // The whole image step is skipped when the inflated row has no view with the
            // orderImage ID.
            if (ObjectUtil.isNotNull(orderImage)) {
                orderImage.setVisibility(View.VISIBLE);
                // An order without a main image shows the no-product drawable instead of keeping
                // the image from a recycled row.
                if (ObjectUtil.isNotNull(singleItem.getMainImage())) {
                    Glide.with(mContext).load(singleItem.getMainImage()).into(orderImage);
                } else {
                    orderImage.setImageResource(R.drawable.no_product_image);
                }
            }

            orderTitle.setText(singleItem.getOrderTitle());
            orderDate.setText(singleItem.getOrderDate());
            // The total is turned into a plain double before Formatters.getMoney formats it as
            // money text.
            orderTotalPrice.setText(Formatters.getMoney(singleItem.getTotalPrice().doubleValue()));

            // The listener captures the order from this bind, so it is replaced on every rebind,
            // and a tap opens that order's status URL through navigateToWeb.
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mCallback.navigateToWeb(singleItem.getOrderStatusUrl());
                }
            });

        }
    }
}

/*
 * Backs a product list view with two lists: the full product list it is given, and a filtered,
 * sortable list that is the one actually counted, drawn and clicked. updateList rebuilds the
 * filtered list from the full list using the current SelectedOptions (colour, size, material,
 * price range, title search). The sort methods reorder only the filtered list in place and then
 * redraw it. When an observed SelectedOptions notifies this adapter, it takes those options and
 * filters again; a row click passes the product ID to the context's navigation interface.
 */
package com.common.app.views.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.common.app.R;
import com.common.app.block.utility.ItemViewUtil;
import com.common.app.managers.DataManager;
import com.common.app.managers.interfaces.NavigationInterface;
import com.common.app.model.ProductModel;
import com.common.app.model.SelectedOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Observable;
import java.util.Observer;

/**
 * Adapter for the collection list
 */
public class CollectionAdapter extends
        ArrayAdapter<ProductModel> implements AdapterView.OnItemClickListener, Observer {

    /**
     * Static final, so it is read from DataManager once, when the class is first initialised, and
     * later changes there are not picked up.
     */
    private static final String SHOP_CURRENCY = DataManager.getInstance().getShopCurrency();

    private Context context;
    /**
     * List of all products
     */
    private ArrayList<ProductModel> products = new ArrayList<>();

    /**
     * Filtered data based on current available filters and filter options
     */
    private ArrayList<ProductModel> data = new ArrayList<>();

    /**
     * Interface for navigation
     */
    private NavigationInterface navigationInterface = null;

    /**
     * Filter options to be used.
     */
    private SelectedOptions selectedOptions = new SelectedOptions();

    public CollectionAdapter(Context context, ArrayList<ProductModel> products) {
        // Resource id 0 is passed because getView inflates its own row layout; the superclass
        // holds the full list, but getCount and getView are overridden to use the filtered list.
        super(context, 0, products);
        this.context = context;
        // If the context does not implement NavigationInterface the field stays null, so
        // onItemClick needs a context that does.
        if (context instanceof NavigationInterface) {
            this.navigationInterface = (NavigationInterface)context;
        }
        this.products = products;
        // Builds the first filtered list using the default SelectedOptions.
        updateList();
    }

    /**
     * Returns a listView item to be attached to the ListView
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // The position indexes the filtered list, not the full product list.
        ProductModel product = data.get(position);
        ItemHolder itemHolder;
        // Only a newly inflated row looks up its child views; the holder stored in the view's tag
        // lets recycled rows skip findViewById.
        if (view == null) {
            view = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.collection_list_item_layout, parent,
                    false);
            itemHolder = new ItemHolder();
            itemHolder.label = view
                    .findViewById(R.id.label);
            itemHolder.itemImage = view
                    .findViewById(R.id.itemImage);
            itemHolder.productTitle = view
                    .findViewById(R.id.productTitle);
            itemHolder.productDescription = view
                    .findViewById(R.id.productDescription);
            itemHolder.oldPrice = view
                    .findViewById(R.id.oldPrice);
            itemHolder.newPrice = view
                    .findViewById(R.id.newPrice);
            view.setTag(itemHolder);
        } else {
            itemHolder = (ItemHolder)view.getTag();
        }
        // Every row shows the sale label, whatever the product.
        itemHolder.label.setText(R.string.sale_text);
        itemHolder.productTitle.setText(product.getTitle());
        itemHolder.productDescription.setText(Html.fromHtml(product.getDescription(), Html.FROM_HTML_MODE_COMPACT));
        // Needs at least one image per product, and the next call needs at least one variant; only
        // the first of each is shown.
        Glide.with(context).load(product.getImages()[0]).into(itemHolder.itemImage);
        // The displayed prices come from the first variant, while the price sorts and the price
        // filter use product.getPrice().
        ItemViewUtil.setPriceView(product.getVariants().get(0).getOldPrice(),
                product.getVariants().get(0).getPrice(),
                itemHolder.oldPrice,
                itemHolder.newPrice);
        return view;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return data != null ? data.size() : 0;
    }

    /**
     * Sorts list elements alphabetically
     * ascending order
     */
    public void sortAtoZ() {
        // Only the filtered list is reordered, so the next updateList rebuilds it in the full
        // list's order and the sort is lost.
        data.sort(new Comparator<ProductModel>() {
            @Override
            public int compare(ProductModel productModel, ProductModel other) {
                return productModel.getTitle().compareTo(other.getTitle());
            }
        });

        this.notifyDataSetChanged();
    }

    /**
     * Sorts list elements alphabetically
     * descending order
     */
    public void sortZtoA() {
        data.sort(new Comparator<ProductModel>() {
            @Override
            public int compare(ProductModel productModel, ProductModel other) {
                // Negating the comparison reverses the order, giving Z before A.
                return -productModel.getTitle().compareTo(other.getTitle());
            }
        });

        this.notifyDataSetChanged();
    }

    /**
     * Sorts list elements by price
     * descending order
     */
    public void sortHighToLow() {
        data.sort(new Comparator<ProductModel>() {
            @Override
            public int compare(ProductModel productModel, ProductModel other) {
                return -productModel.getPrice().compareTo(other.getPrice());
            }
        });

        this.notifyDataSetChanged();
    }

    /**
     * Sorts list elements by price
     * ascending order
     */
    public void sortLowToHigh() {
        // Has the same effect as the in-place List.sort used by the other sort methods.
        Collections.sort(this.data, new Comparator<ProductModel>() {
            @Override
            public int compare(ProductModel productModel, ProductModel other) {
                return productModel.getPrice().compareTo(other.getPrice());
            }
        });

        this.notifyDataSetChanged();
    }

    /**
     * Sorts list elements by publish date
     * descending order
     */
    public void sortNewtoOld() {
        this.data.sort(new Comparator<ProductModel>() {
            @Override
            public int compare(ProductModel productModel, ProductModel other) {
                return -productModel.getPublishedAt().compareTo(other.getPublishedAt());
            }
        });

        this.notifyDataSetChanged();
    }

    /**
     * Sorts list elements by publish date
     * ascending order
     */
    public void sortOldtoNew() {
        this.data.sort(new Comparator<ProductModel>() {
            @Override
            public int compare(ProductModel productModel, ProductModel other) {
                return productModel.getPublishedAt().compareTo(other.getPublishedAt());
            }
        });

        this.notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list itself, so later sorts reorder that same list, and the next
     * updateList replaces it.
     */
    public void setData(ArrayList<ProductModel> data) {
        this.data = data;
        this.notifyDataSetChanged();
    }

    /**
     * Update list based filter options
     */
    public void updateList() {
        // A new list is made, so a list passed to setData is not cleared or added to here.
        this.data = new ArrayList<>();
        ArrayList<ProductModel> tmpData = new ArrayList<>();
        for (ProductModel product: products) {
            // A product must pass all three option checks.
            boolean hasSelectedOption = product.containsSelectedOption("Color", selectedOptions.getColor())
                    && product.containsSelectedOption("Size", selectedOptions.getSize())
                    && product.containsSelectedOption("Material", selectedOptions.getMaterial());
            // Equal lower and upper limits switch the price filter off; for example, both at 0
            // lets every price through, otherwise between decides.
            boolean withinPriceLimit = selectedOptions.getLowerPrice() == selectedOptions.getHigherPrice() ||
                    product.between(
                    product.getPrice().doubleValue(), selectedOptions.getLowerPrice(), selectedOptions.getHigherPrice());
            if (hasSelectedOption && withinPriceLimit) {
                // An empty search accepts every product that passed the filters; otherwise the
                // title must contain the search text ignoring case, so "shirt" matches "Blue
                // T-Shirt".
                if (selectedOptions.getSearchCriteria().isEmpty()) {
                    tmpData.add(product);
                } else if (product.getTitle().toLowerCase().contains(selectedOptions.getSearchCriteria().toLowerCase())) {
                    tmpData.add(product);
                }
            }
        }
        this.data.addAll(tmpData);
        this.notifyDataSetChanged();
    }

    /**
     * Click on list element navigates to the product
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Uses the filtered list, so the position matches the row that was drawn.
        navigationInterface.navigateToProduct(data.get(position).getID().toString());
    }

    /**
     * Updates selected filters based on received Observable message
     */
    @Override
    public void update(Observable observable, Object arg) {
        // Other observables are ignored; the observed SelectedOptions object itself becomes the
        // adapter's options, and its current values are read on each updateList.
        if (observable instanceof SelectedOptions) {
            this.selectedOptions = (SelectedOptions)observable;
            updateList();
        }
    }
}

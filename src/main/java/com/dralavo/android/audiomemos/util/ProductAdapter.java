/*
 * Feeds Product rows to an AdapterView, and setItems and setStoreCodes replace the data and ask
 * the view to redraw. getView reuses recycled rows through a ProductItemHolder stored as the view
 * tag. It fills the title, description and price text, then starts loading the product images.
 * When loading completes, applyIcon sets the icon only if the row still shows the same product.
 */
package com.dralavo.android.audiomemos.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralavo.android.audiomemosfree.R;

import java.util.List;

/**
 * Adapter over a raw list whose elements are Product; storeCodes only affects the price
 * text of each row.
 */
class ProductAdapter extends BaseAdapter {
	private final Context context;
	private final LayoutInflater inflater;
	private List items;
	private List storeCodes;

	@Override
	public int getCount() {
        List items = getItems();
        // No items set yet counts as an empty list.
        if (items == null) return 0;
		return items.size();
	}

	@Override
	public Product getItem(int position) {
        List items = getItems();
        // A position past the end gives null, which getView shows as ???.
        if (items == null || position >= items.size()) return null;
		return (Product) items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change when setItems replaces the list.
		return position;
	}

    public List getItems() {
        return items;
	}

    public List getStoreCodes() {
        return storeCodes;
    }

    public void setItems(List items) {
        this.items = items;
        // Makes the AdapterView call getView again for the visible rows.
        notifyDataSetChanged();
    }

    public void setStoreCodes(List storeCodes) {
        this.storeCodes = storeCodes;
        notifyDataSetChanged();
    }

    public ProductAdapter(Context context) {
		super();

		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	private void applyIcon(ProductItemHolder holder, Product product) {
		// the holder may have been recycled for another product meanwhile
		if (holder.product == product) holder.icon.setImageBitmap(product.getIcon(context, false));
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ProductItemHolder holder;

		// recycle existing view if passed as parameter
		if (v == null) {
			// Inflated against the parent for its layout parameters but not attached, since the
			// AdapterView attaches rows itself.
			v = inflater.inflate(R.layout.product_list_item, parent, false);
			holder = new ProductItemHolder();
			// Keeping the holder on the view lets recycled rows skip the findViewById lookups.
			v.setTag(holder);

            holder.icon = (ImageView) v.findViewById(R.id.icon);
            holder.title = (TextView) v.findViewById(R.id.title);
            holder.subtitle = (TextView) v.findViewById(R.id.description);
            holder.detail = (TextView) v.findViewById(R.id.price);
		} else {
			// view already defined, retrieve view holder
			holder = (ProductItemHolder) v.getTag();
		}

		final Product product = getItem(position);
		if (product == null) {
			holder.title.setText("???");
		} else {
            // Set before the load starts, so applyIcon can tell whether the row has since been
            // reused for another product.
            holder.product = product;
            product.loadImagesAsync(context, () -> applyIcon(holder, product));

            holder.title.setText(product.getName());
            holder.subtitle.setText(product.getDescription());
            // Prices depend on the store codes, which is why setStoreCodes refreshes the list.
            holder.detail.setText(product.getPricesText(getStoreCodes()));
		}

		return v;
	}
}

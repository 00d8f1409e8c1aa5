/*
 * Binds each product to a design row: its id, both rates and its picture, which Picasso loads with
 * a loading image shown first. Each holder registers itself as its row's click handler, so a tap
 * goes straight to the listener the adapter was given. The constructor keeps the caller's list
 * itself, so later changes to it show once the owner notifies the adapter.
 */
package com.ralnotro.embroiderydesigns.talaffuzapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralnotro.embroiderydesigns.talaffuzapp.facades.Product;
import com.ralnotro.embroiderydesigns.talaffuzapp.listeners.ItemClickListener;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * RecyclerView adapter over a product list, with rows laid out as in the product grid. A tap on
 * a row is passed to the listener with its position.
 */
public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductHolder> {
    Context context;
    final List<Product> products;
    ItemClickListener listener;

    public ProductAdapter(Context context, List<Product> products, ItemClickListener listener) {
        this.context = context;
        this.products = products;
        this.listener = listener;
    }

    /**
     * Looks up a row's views once per inflation, so binding does not search for them again.
     */
    class ProductHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txtName;
        TextView txtRateImg;
        TextView txtRateEmb;
        ImageView imgBg;

        ProductHolder(View view) {
            super(view);
            txtName = view.findViewById(R.id.txtName);
            txtRateImg = view.findViewById(R.id.txtRateImg);
            txtRateEmb = view.findViewById(R.id.txtRateEmb);
            imgBg = view.findViewById(R.id.imgBg);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is read at the moment of the tap, not kept from binding, so it follows
            // items that have moved since.
            listener.onItemClick(view, getAdapterPosition());
        }
    }

    @Override
    public ProductHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with attachToRoot false because RecyclerView adds it to the parent
        // itself.
        return new ProductHolder(LayoutInflater.from(context).inflate(R.layout.layout_design, parent, false));
    }

    @Override
    public void onBindViewHolder(ProductHolder holder, int position) {
        Product product = products.get(position);
        // Concatenating with an empty string turns the number into text; an int passed to setText
        // would be read as a resource id.
        holder.txtName.setText(product.getProductId() + "");
        holder.txtRateImg.setText(product.getImgRate() + "");
        holder.txtRateEmb.setText(product.getFileRate() + "");
        Picasso.with(context).load(product.getProductPic()).placeholder(R.drawable.loading_default).fit().centerCrop().into(holder.imgBg);
        // Rows are recycled, so each bind sets both buttons; a negative rate hides its button.
        holder.itemView.findViewById(R.id.btnDownloadJpg).setVisibility(product.getImgRate() < 0 ? View.INVISIBLE : View.VISIBLE);
        holder.itemView.findViewById(R.id.btnDownloadEmb).setVisibility(product.getFileRate() < 0 ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return products.size();
    }
}

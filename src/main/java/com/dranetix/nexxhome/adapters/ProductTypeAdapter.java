/*
 * Shows device product types as rows, each with a styled name and an image, and forwards taps on
 * supported types to an OnRecyclerItemSelection callback. When binding, it uses the HTML name if
 * one exists, otherwise it builds colored spans over the lower-cased description, falling back to
 * plain text if building them throws. It loads the image with Picasso while bypassing caches, then
 * attaches a click handler that first checks the configuration type of the product code. Taps on
 * UNKNOWN types show a debug toast and never reach the callback.
 */
package com.dranetix.nexxhome.adapters;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.interfaces.OnRecyclerItemSelection;
import com.dranetix.nexxhome.models.DeviceType;
import com.dranetix.nexxhome.utils.CommonUtils;
import com.dranetix.nexxhome.utils.LogUtil;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ProductTypeAdapter extends RecyclerView.Adapter<ProductTypeAdapter.ViewHolder>{

    private ArrayList<DeviceType> listProduct;
    private Context context;
    private OnRecyclerItemSelection onRecyclerItemSelection;


    public ProductTypeAdapter(Context context, ArrayList<DeviceType> listProduct, OnRecyclerItemSelection onRecyclerItemSelection){
        this.context=context;
        this.listProduct=listProduct;
        this.onRecyclerItemSelection=onRecyclerItemSelection;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_product_type, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The HTML name takes priority whenever it is non-null and non-empty.
        if(listProduct.get(position).getProductNameHtml()!=null && !listProduct.get(position).getProductNameHtml().isEmpty()){
            holder.tvProductName.setText(Html.fromHtml(listProduct.get(position).getProductNameHtml()));
        }else{
            // The description is lower-cased both for the span text and for the word split, so the
            // "nexx" search ignores the original case and the offsets from productArr line up with
            // the spanned text.
            Spannable wordtoSpan = new SpannableString(listProduct.get(position).getDeviceDescription().toLowerCase());
            String[] productArr = listProduct.get(position).getDeviceDescription().toLowerCase().split(" ");
            try {
                // Offsets come from the first word, which starts at index 0 of the text, so they
                // also hold for the whole string. For "nexxabc def", indexOf gives 0, so this span
                // covers 0 to 4 and the next covers 4 to 7. A first word without "nexx" yields a
                // start of -1, which setSpan rejects, and control moves to the catch.
                wordtoSpan.setSpan(new ForegroundColorSpan(context.getColor(R.color.c_5c5c5c)), productArr[0].indexOf("nexx"), productArr[0].indexOf("nexx") + "nexx".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                wordtoSpan.setSpan(new ForegroundColorSpan(context.getColor(R.color.product_name)), productArr[0].indexOf("nexx")+"nexx".length(), productArr[0].length(), +Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // This span runs from 0 to the length of the second word, measured from the start
                // of the text, so for "nexxabc def" it covers 0 to 3. A single-word description
                // has no productArr[1], and the resulting ArrayIndexOutOfBoundsException goes to
                // the catch.
                wordtoSpan.setSpan(new ForegroundColorSpan(context.getColor(R.color.c_5c5c5c)), 0, productArr[1].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.tvProductName.setText(wordtoSpan);
            }catch(Exception e){
                e.printStackTrace();
                holder.tvProductName.setText(listProduct.get(position).getDeviceDescription().toLowerCase());
            }
        }

        // A load starts only for a non-empty URL. Both policies skip cache reads, so the image is
        // fetched again on each bind while the placeholder shows.
        if(!TextUtils.isEmpty(listProduct.get(position).getDeviceImageUrl())){
            Picasso.get().load(listProduct.get(position).getDeviceImageUrl()).placeholder(R.drawable.nexx_loadng)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .memoryPolicy(MemoryPolicy.NO_CACHE).into(holder.ivProductType);
        }

        /*Constructing Configuration based on the device selected*/
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The position is the value captured at bind time. Product codes with an UNKNOWN
                // configuration type stop here and show a toast.
                if( CommonUtils.getConfigurationType(listProduct.get(position).getProductCode())==CommonUtils.ConfigurationType.UNKNOWN){
                    LogUtil.displayDebugToast(context,context.getString(R.string.under_development));
                    return;
                }

                // The selection callback is optional and is skipped when null.
                if(onRecyclerItemSelection!=null){
                    onRecyclerItemSelection.onItemSelected(position);
                }
            }
        });




    }

    @Override
    public int getItemCount() {
        return listProduct.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        public ImageView ivProductType;
        public TextView tvProductName;

        public ViewHolder(View itemView) {
            super(itemView);
            tvProductName = (TextView)itemView.findViewById(R.id.tvProductName);
            ivProductType=(ImageView) itemView.findViewById(R.id.ivProductType);
        }
    }
}

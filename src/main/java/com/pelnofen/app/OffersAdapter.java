package com.pelnofen.app;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtarex.R;
import com.squareup.picasso.Picasso;
import com.view.RobotoTextView;

import java.util.ArrayList;

/**
 * Populates the PelnoFen recyclerView
 *
 */
public class OffersAdapter extends RecyclerView.Adapter<OffersAdapter.OfferViewHolder> {
    /**
     * The list is held by reference. Changes to it show only after a notify call on the adapter.
     */
    ArrayList<OffersModel> offers;
    Context context;

    /**
     * Constructor for initializing variables.
     * @param context the presenting context
     * @param offers the arraylist of offers
     */
    public OffersAdapter(Context context, ArrayList<OffersModel> offers) {
        this.context = context;
        this.offers = offers;
    }

    /**
     * Uses the {@link OfferViewHolder} to display offers in the views.
     */
    public class OfferViewHolder extends RecyclerView.ViewHolder {

        public RobotoTextView titleView;
        public TextView descriptionView;
        public ImageView iconView;
        public TextView creditsView;
        public LinearLayout wrapper;

        /**
         * Constructor for initializing the item views.
         */
        public OfferViewHolder(View itemView) {
            super(itemView);
            // The pelnofen_item layout must provide all five IDs. A missing ID leaves its field
            // null.
            titleView = (RobotoTextView) itemView.findViewById(R.id.title);
            descriptionView = (TextView) itemView.findViewById(R.id.description);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
            creditsView = (TextView) itemView.findViewById(R.id.credits);
            wrapper = (LinearLayout) itemView.findViewById(R.id.wrapper);
        }
    }

    /**
     * Creates a {@link OfferViewHolder} that will be displayed as items in the holder.
     */
    @Override
    public OfferViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pelnofen_item, parent, false);
        return new OfferViewHolder(itemView);
    }

    /**
     * Binds current offers at position to the view holder.
     */
    @Override
    public void onBindViewHolder(OfferViewHolder holder, int position) {
        // The fresh model is replaced at once by the list item.
        OffersModel offer = new OffersModel();
        offer = offers.get(position);

        holder.titleView.setText(offer.getTitle());
        // A null type throws here. Unknown types leave the recycled view's previous description in
        // place.
        switch (offer.getType().toUpperCase()){
            case "SEARCH":
                holder.descriptionView.setText(context.getResources().getString(R.string.tag_search_install));
                break;
            case "INSTALL":
                holder.descriptionView.setText(context.getResources().getString(R.string.tag_install_run));
                break;
            // AFF and LINK share the install-and-run text with INSTALL.
            case "AFF":
                holder.descriptionView.setText(context.getResources().getString(R.string.tag_install_run));
                break;
            case "LINK":
                holder.descriptionView.setText(context.getResources().getString(R.string.tag_install_run));
                break;
            case "SHARE":
                holder.descriptionView.setText(context.getResources().getString(R.string.tag_share_earn));
                break;
            case "IOS":
                holder.descriptionView.setText(context.getResources().getString(R.string.tag_share_ios));
                break;
            case "WEB":
                holder.descriptionView.setText(context.getResources().getString(R.string.tag_desktop_offer));
                break;
        }
        // Credits of 50 are shown as "+50".
        holder.creditsView.setText("+"+offer.getCredits());
        // A failed load shows the placeholder. Nothing is shown while the image is loading.
        Picasso.with(context).load(offer.getImageUrl())
                .error(R.drawable.placeholder)
                .into(holder.iconView);
    }

    /**
     * Returns the size of the dataset.
     */
    @Override
    public int getItemCount() {
        return offers.size();
    }
}

/*
 * Binds a list of StationData to RecyclerView rows and filters it by text. Each row shows a logo,
 * a flag, a location line built from state, country and language, the tags and a favourite star.
 * Logos and flags load through Glide. The adapter keeps the shown list and a full copy taken at
 * construction, and every filter run rebuilds the shown list from that copy. Taps go to
 * MainActivity, which mContext must be: the star calls its add or remove method, and a row tap
 * moves the highlight and sends the station to its handler.
 */
package com.cy8018.radioplayer.model;

import android.content.Context;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.cy8018.radioplayer.R;
import com.cy8018.radioplayer.db.StationData;
import com.cy8018.radioplayer.ui.MainActivity;
import com.cy8018.radioplayer.util.SvgSoftwareLayerSetter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.text.WordUtils;

public class StationListAdapter extends RecyclerView.Adapter<StationListAdapter.ViewHolder> implements Filterable {

    private static final String TAG = "StationListAdapter";
    /**
     * Rows are read from this list by position. getItemCount returns 0 while it is null.
     */
    private List<StationData> mStationList;
    /**
     * A copy taken in the constructor. Every filter run starts from it, so an empty constraint
     * brings back all stations. It stays null if the constructor got a null list.
     */
    private List<StationData> mStationListFull;
    private Context mContext;
    private RequestBuilder<PictureDrawable> requestBuilder;
    /**
     * Index in mStationList of the highlighted row, or NO_POSITION (-1) for none. onBindViewHolder
     * marks only the row whose position equals this value.
     */
    private int selectedPos = RecyclerView.NO_POSITION;

    public StationListAdapter(Context context, List<StationData> stationList) {
        mContext = context;
        mStationList = stationList;
        if(mStationList != null)
            mStationListFull = new ArrayList<>(mStationList);
    }

    /**
     * Works like the two-argument form but starts with a row highlighted. For example, selectedPos
     * 3 highlights the fourth station.
     */
    public StationListAdapter(Context context, List<StationData> stationList, int selectedPos) {
        mContext = context;
        mStationList = stationList;
        if(mStationList != null)
            mStationListFull = new ArrayList<>(mStationList);
        this.selectedPos = selectedPos;
    }

    /**
     * A single Filter instance, which getFilter returns every time.
     */
    private final Filter filter = new Filter() {

        // Runs on the Filter's worker thread and builds a new list without touching mStationList.
        // A null or empty constraint copies the full list.
        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint){
            List<StationData> filteredList = new ArrayList<>();
            final String filterString;
            if (constraint == null || constraint.length() == 0) {
                filteredList.addAll(mStationListFull);
            } else {
                // The constraint is lower-cased and trimmed, and each field is lower-cased before
                // the contains test, so matching is case-insensitive and by substring. For
                // example, "  Jazz " becomes "jazz" and matches a station tagged "smooth jazz".
                filterString = constraint.toString().toLowerCase().trim();
                // Fields are tried in this order: name, tags, state, language, country,
                // countryCode. The else-if chain adds a station at most once even when several
                // fields match. The result keeps the order of mStationListFull.
                for (StationData station : mStationListFull) {
                    if(station.name != null && station.name.toLowerCase().contains(filterString.toLowerCase())) {
                        filteredList.add(station);
                    } else if (station.tags != null && station.tags.toLowerCase().contains(filterString.toLowerCase())) {
                        filteredList.add(station);
                    } else if (station.state != null && station.state.toLowerCase().contains(filterString.toLowerCase())) {
                        filteredList.add(station);
                    } else if (station.language != null && station.language.toLowerCase().contains(filterString.toLowerCase())) {
                        filteredList.add(station);
                    } else if (station.country != null && station.country.toLowerCase().contains(filterString.toLowerCase())) {
                        filteredList.add(station);
                    } else if (station.countryCode != null && station.countryCode.toLowerCase().contains(filterString.toLowerCase())) {
                        filteredList.add(station);
                    }
                }
            }
            Filter.FilterResults oReturn = new Filter.FilterResults();
            oReturn.values = filteredList;
            return oReturn;
        }

        @Override
        protected void publishResults(CharSequence constraint,Filter.FilterResults results) {
            // Runs on the UI thread and refills mStationList in place, so the list the caller
            // passed in changes too. selectedPos indexes the list shown until now, so the selected
            // station is read from it first.
            StationData selectedStation = selectedPos >= 0 ? mStationList.get(selectedPos) : null;
            mStationList.clear();
            if (results.values != null) {
                mStationList.addAll((List<StationData>) results.values);
            }
            // indexOf compares with equals, which StationData does not override, so the same
            // object must still be in the new list. If the selected station was filtered out,
            // selectedPos becomes -1 and no row is highlighted.
            if(selectedPos >= 0)
            {
                selectedPos = mStationList.indexOf(selectedStation);
                notifyItemChanged(selectedPos);
            }
            // A full refresh, because the whole list content may have changed.
            notifyDataSetChanged();
        }
    };

    /**
     * Each row inflates list_item_layout, and ViewHolder looks up its child views once.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Rows are recycled, so every branch below sets each view explicitly. Glide.clear cancels
        // any pending load for the view, so an image meant for an earlier station cannot appear on
        // this row.
        String logo = mStationList.get(position).logo;

        if(logo == null || logo.isEmpty()){
            Glide
                    .with(mContext)
                    .clear(holder.stationLogo);
            holder.stationLogo.setImageResource(R.drawable.ic_radio_app_logo);
        }else {

            // The logo loads as a bitmap. The app logo shows while loading and again if the load
            // fails. DiskCacheStrategy.ALL caches both the source and the transformed data on
            // disk.
            Glide
                    .with(mContext)
                    .asBitmap()
                    .placeholder(R.drawable.ic_radio_app_logo)
                    .error(R.drawable.ic_radio_app_logo)
                    .load(logo)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.stationLogo);
        }

        // The country code is lower-cased before the lookup, so "DE" asks for "de".
        if(mStationList.get(position).countryCode != null && mStationList.get(position).countryCode.length() > 0)
        {
            // Flags load as SVG PictureDrawables from the URL MainActivity returns. The globe
            // shows if there is no URL or loading fails.
            String flagUrl = ((MainActivity) mContext).getFlagResourceByCountry(mStationList.get(position).countryCode.toLowerCase());

            if(flagUrl != null) {
                // Decodes into a PictureDrawable rather than a bitmap, cross-fades it in and falls
                // back to the globe on error. SvgSoftwareLayerSetter is attached as the request
                // listener.
                requestBuilder = Glide
                        .with(mContext)
                        .as(PictureDrawable.class)
                        .error(R.drawable.globe)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .listener(new SvgSoftwareLayerSetter());

                requestBuilder.load(Uri.parse(flagUrl)).into(holder.flag);
            }
            else {
                Glide
                        .with(mContext)
                        .clear(holder.flag);
                holder.flag.setImageResource(R.drawable.globe);
            }
        }
        else {
            Glide
                    .with(mContext)
                    .clear(holder.flag);
            holder.flag.setImageResource(R.drawable.globe);
        }

        // The location line joins whichever of state, country name and language are non-blank,
        // separated by ", ". State "Bavaria", code "DE" and language "german,bavarian" give
        // "Bavaria, Germany, German, Bavarian" in an English locale. With none of them, the view
        // is hidden.
        String locationText = "";
        if(mStationList.get(position).state != null && mStationList.get(position).state.trim().length() > 0)
            locationText += mStationList.get(position).state;

        if(mStationList.get(position).countryCode != null && mStationList.get(position).countryCode.trim().length() > 0)
        {
            // Builds a Locale with an empty language and the station's code as the region.
            // getDisplayCountry names it in the device's default locale and falls back to the code
            // itself when the name is unknown.
            Locale locale = new Locale("", mStationList.get(position).countryCode);
            String countryFullName = locale.getDisplayCountry();
            if(countryFullName != null && countryFullName.length() > 0)
            {
                if(locationText.length() > 0)
                    locationText += ", ";
                locationText += countryFullName;
            }
        }

        if(mStationList.get(position).language != null && mStationList.get(position).language.trim().length() > 0)
        {
            String language = mStationList.get(position).language;
            if(locationText.length() > 0)
                locationText += ", ";
            locationText += WordUtils.capitalizeFully(language.replaceAll(",",", "));
        }

        if(locationText.length() > 0) {
            holder.location.setText(locationText);
            holder.location.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.location.setVisibility(View.GONE);
        }

        holder.stationTitle.setText(mStationList.get(position).name);
        String tags = mStationList.get(position).tags;
        if(tags != null && tags.trim().length() > 0) {
            // Same formatting as the language: a space goes after each comma, then capitalizeFully
            // lower-cases each word and capitalizes its first letter. For example, "pop,ROCK"
            // becomes "Pop, Rock". Blank or null tags hide the description.
            String description = WordUtils.capitalizeFully(tags.replaceAll(",",", "));
            holder.description.setText(description);
            holder.description.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.description.setVisibility(View.GONE);
        }

        // The star shows the value of isFavorite at bind time.
        if(mStationList.get(position).isFavorite)
            holder.favIcon.setImageResource(R.drawable.star);
        else
            holder.favIcon.setImageResource(R.drawable.star_outline);

        // The listener uses the position from this bind and changes the StationData object
        // directly. mStationListFull holds the same objects, so the change shows in both lists.
        holder.favIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.favIcon.startAnimation(((MainActivity) mContext).getScaleAnim());
                // The flag and icon change at once, and MainActivity is called 400 ms later.
                final StationData station = mStationList.get(position);
                if(mStationList.get(position).isFavorite)
                {
                    station.isFavorite = false;
                    holder.favIcon.setImageResource(R.drawable.star_outline);
                    // Handler() with no arguments posts to the current thread's looper, which is
                    // the UI thread here because clicks arrive there.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((MainActivity) mContext).removeFromFavorites(station);
                        }
                    }, 400);
                }
                else
                {
                    station.isFavorite = true;
                    holder.favIcon.setImageResource(R.drawable.star);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((MainActivity) mContext).addToFavorites(station);
                        }
                    }, 400);
                }
            }
        });

        // A row tap moves the highlight to this row and hands the station to MainActivity.
        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StationData station = mStationList.get(position);
                Log.d(TAG, "onClick: clicked on: " + station.name);
                if(holder.getAbsoluteAdapterPosition() == RecyclerView.NO_POSITION) // could've been deleted
                    return;
                holder.parentLayout.startAnimation(((MainActivity) mContext).getScale25Anim());

                ((MainActivity) mContext).runOnUiThread(() -> {
                    // Updating old as well as new positions
                    notifyItemChanged(selectedPos);
                    // Uses the holder's current adapter position, not the one captured at bind,
                    // because rows may have moved since then.
                    selectedPos = holder.getAbsoluteAdapterPosition();
                    notifyItemChanged(selectedPos);
                });

                // The station travels in obj to MainActivity's handler. The message is sent after
                // the highlight update has been queued.
                Message message = new Message();
                message.obj = station;
                message.what = 1;
                ((MainActivity) mContext).mHandler.sendMessage(message);
            }
        });

        // The selection picks the card background: card_view_bg_selected for the row at
        // selectedPos and card_view_bg for every other row.
        holder.itemView.setSelected(selectedPos == position);
        if(holder.itemView.isSelected())
            holder.listItemBar.setBackgroundResource(R.drawable.card_view_bg_selected);
        else
            holder.listItemBar.setBackgroundResource(R.drawable.card_view_bg);
    }

    /**
     * Zero rows when the adapter was built with a null list.
     */
    @Override
    public int getItemCount() {
        if(mStationList == null)
            return 0;
        return mStationList.size();
    }

    /**
     * Holds the row's child views so binding does not search the layout again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView flag;
        ImageView stationLogo;
        ImageView favIcon;
        TextView stationTitle;
        TextView description;
        TextView location;
        CardView listItemBar;
        RelativeLayout parentLayout;

        private ViewHolder(View itemView) {
            super(itemView);
            flag = itemView.findViewById(R.id.flag);
            stationLogo = itemView.findViewById(R.id.logo);
            // Clips the logo image to the view's outline.
            stationLogo.setClipToOutline(true);
            favIcon = itemView.findViewById(R.id.fav);
            stationTitle = itemView.findViewById(R.id.stationTitle);
            description = itemView.findViewById(R.id.description);
            location = itemView.findViewById(R.id.location);
            listItemBar = itemView.findViewById(R.id.list_item_bar);
            parentLayout = itemView.findViewById(R.id.parent_layout);
        }
    }

    /**
     * Callers run getFilter().filter(text), and the results arrive through publishResults.
     */
    @Override
    public Filter getFilter() {
        return filter;
    }
}

/*
 * Holds the views of one gallery cell, looked up once when the holder is made. It also carries a
 * selected flag that the holder itself never reads or sets.
 */
package holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarono.pooplog.R;

/**
 * One photo cell of the gallery grid (R.layout.list_item_image).
 */
public class ImageViewHolder extends RecyclerView.ViewHolder {
    public boolean selected;
    public final View container;
    public final ImageView image;
    public final TextView dateLabel;

    public ImageViewHolder(View itemView) {
        super(itemView);
        container = itemView.findViewById(R.id.image_container);
        image = itemView.findViewById(R.id.image_iv);
        dateLabel = itemView.findViewById(R.id.image_date_tv);
    }
}

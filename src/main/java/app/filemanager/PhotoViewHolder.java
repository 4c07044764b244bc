package app.filemanager;

import android.view.View;
import android.widget.ImageView;

import belriza.privacycalculator.R;

/**
 * Caches a grid cell's views. Both icons start GONE until getView shows them.
 */
final class PhotoViewHolder {
    ImageView checkIcon;
    ImageView photo;
    ImageView videoIcon;

    private PhotoViewHolder() {
    }

    public PhotoViewHolder(View view) {
        this.photo = (ImageView) view.findViewById(R.id.imageButton1);
        this.checkIcon = (ImageView) view.findViewById(R.id.check_img);
        this.videoIcon = (ImageView) view.findViewById(R.id.imgvideo);
        this.checkIcon.setVisibility(View.GONE);
        this.videoIcon.setVisibility(View.GONE);
    }
}

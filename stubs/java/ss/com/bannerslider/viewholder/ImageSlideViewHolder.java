// Stand-in for the banner slider's slide holder: loads a URL into its ImageView through the
// loader given to Slider.init.
package ss.com.bannerslider.viewholder;

import android.widget.ImageView;

import ss.com.bannerslider.Slider;

public class ImageSlideViewHolder {
    public final ImageView imageView;

    public ImageSlideViewHolder(ImageView imageView) { this.imageView = imageView; }

    public void bindImageSlide(String url) {
        if (url != null) Slider.getImageLoadingService().loadImage(url, imageView);
    }
}

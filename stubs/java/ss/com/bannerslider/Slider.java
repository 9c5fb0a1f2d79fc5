// Stand-in for the banner slider: only its global image loader registry.
package ss.com.bannerslider;

public final class Slider {
    private static ImageLoadingService service;

    public static void init(ImageLoadingService imageLoadingService) { service = imageLoadingService; }

    public static ImageLoadingService getImageLoadingService() {
        if (service == null) throw new IllegalStateException("Call Slider.init first");
        return service;
    }
}

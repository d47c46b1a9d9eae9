/*
 * Wraps a Fresco SimpleDraweeView in a layout and loads into it either a drawable resource or an
 * image URL. Callers chain the setters and then call load(), which first applies circle rounding
 * and scale type to the drawee hierarchy; a set local resource id takes priority over the URL. URL
 * loads attach ImageLoadListener, which sizes the view to the image's aspect ratio. On failure it
 * tries a fallback URL, then a fallback resource, then hides the view or shows an error drawable.
 * A second pipeline fetch of the same request stores a bitmap copy for getBitmap().
 */
package de.milerex.apps.zix0e9.uielements.titanList;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.logging.FLog;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import de.milerex.apps.zix0e9.R;
import de.galdebex.android.toolbox.core.utils.NetworkUtils;

import org.json.JSONObject;

public class TitanImageView extends LinearLayout {

    private Bitmap bitmap;

    private String imageUrl = null;
    private String fallbackUrl = null;
    /**
     * -1 marks no resource; the fallback values are used at most once, since onFailure clears each
     * before loading it.
     */
    private int localResId = -1;
    private int fallbackResId = -1;

    /**
     * Error drawables for a failed load with no fallback, picked by whether a network is
     * available.
     */
    private Integer noConnectionResId = R.drawable.imageloader_no_connection;
    private Integer errorResId = R.drawable.imageloader_error;

    /**
     * Null keeps the hierarchy's default scaling and also turns off aspect-ratio sizing in the
     * listener.
     */
    private ScalingUtils.ScaleType scaleType = null;
    private boolean circle = false;
    private boolean hideOnError = false;

    private View rootView;
    private SimpleDraweeView imageView;
    private Context context;

    public TitanImageView(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public TitanImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    public TitanImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context);
    }

    private void initView(Context context) {
        this.rootView = LayoutInflater.from(context).inflate(R.layout.titan_imageview_layout, this);
        this.imageView = (SimpleDraweeView) rootView.findViewById(R.id.fresco_imageview);
    }

    /**
     * Reads left, top, right and bottom as dp, with missing keys counting as 0. It replaces the
     * view's layout params with full width and wrapped height, dropping any earlier params.
     */
    public void applyMargins(JSONObject style) {
        int leftPx = style.optInt("left", 0);
        int topPx = style.optInt("top", 0);
        int rightPx = style.optInt("right", 0);
        int bottomPx = style.optInt("bottom", 0);

        LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(dpToPx(leftPx), dpToPx(topPx), dpToPx(rightPx), dpToPx(bottomPx));
        setLayoutParams(layoutParams);
    }

    private int dpToPx(int dp) {
        // Adding 0.5 before truncation rounds to the nearest pixel: density 1.5 and 5 dp give 7.5
        // + 0.5 = 8 px.
        return (int) (getContext().getResources().getDisplayMetrics().density * dp + 0.5F);
    }

    /**
     * Setters return this so calls can be chained before load().
     */
    public TitanImageView setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public TitanImageView setLocalResId(Integer localResId) {
        this.localResId = localResId;
        return this;
    }

    public TitanImageView setCircle() {
        this.circle = true;
        return this;
    }

    public TitanImageView setScaleType(ScalingUtils.ScaleType type) {
        this.scaleType = type;
        return this;
    }

    public void load() {
        if (circle) {
            RoundingParams roundingParams = RoundingParams.asCircle();
            imageView.getHierarchy().setRoundingParams(roundingParams);
        }

        if (scaleType != null) {
            imageView.getHierarchy().setActualImageScaleType(scaleType);
        }

        // Rounding and scale type are set above, before either branch, so both resource and URL
        // images get them.
        if (localResId != -1) {
            loadResource(localResId);
        } else {

            // default decode options
            ImageDecodeOptions imageDecodeOptions = ImageDecodeOptions.newBuilder().build();

            // Build the request
            ImageRequest request = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(imageUrl))
                    .setImageDecodeOptions(imageDecodeOptions)
                    .setAutoRotateEnabled(true)
                    .setLocalThumbnailPreviewsEnabled(true)
                    .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                    .setProgressiveRenderingEnabled(false)
                    .build();

            // controller that reports load results to the listener
            PipelineDraweeControllerBuilder controllerBuilder = (PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder()
                    .setControllerListener(new ImageLoadListener());

            AbstractDraweeController controller = controllerBuilder
                    .setImageRequest(request)
                    .build();

            imageView.setController(controller);

            // A separate fetch of the same request feeds the bitmap subscriber below. Its
            // callbacks run on whichever thread delivers the result, so bitmap is filled in later,
            // and getBitmap() may return null or an earlier image until then.
            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(request, context);

            BaseBitmapDataSubscriber bitmapDataSubscriber = new BaseBitmapDataSubscriber() {

                @Override
                protected void onNewResultImpl(Bitmap bm) {
                    // The pipeline releases bm when this returns, so a copy is kept.
                    bitmap = bm != null ? bm.copy(bm.getConfig(), false) : null;
                }

                @Override
                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {

                }
            };
            dataSource.subscribe(bitmapDataSubscriber, CallerThreadExecutor.getInstance());
        }
    }

    private void loadResource(int resId) {
        // A res: URI with the id as path lets the drawee load an app resource through the same
        // pipeline.
        Uri uri = new Uri.Builder()
                .scheme("res")
                .path(String.valueOf(resId))
                .build();

        imageView.setImageURI(uri);
    }

    public SimpleDraweeView getImageView() {
        return imageView;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Attached only in load()'s URL branch.
     */
    class ImageLoadListener extends BaseControllerListener {

        @Override
        public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
            onImageSet(id, (ImageInfo) imageInfo, animatable);
        }

        @Override
        public void onIntermediateImageSet(String id, Object imageInfo) {
            onImageSet(id, (ImageInfo) imageInfo);
        }

        /**
         * Only applies with a scale type set: the view takes full width and its height follows the
         * image's width-to-height ratio. For example, 1200 x 800 gives 1.5, so a 600 px wide view
         * becomes 400 px tall.
         */
        void applyAspectRatio(ImageInfo imageInfo) {
            if (imageInfo != null && scaleType != null) {
                imageView.getLayoutParams().width = LayoutParams.MATCH_PARENT;
                imageView.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
                float ratio = (float) imageInfo.getWidth() / (float) imageInfo.getHeight();

                imageView.setAspectRatio(ratio);
            }
        }

        public void onImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
            applyAspectRatio(imageInfo);
        }

        public void onImageSet(String id, ImageInfo imageInfo) {
            applyAspectRatio(imageInfo);
        }

        @Override
        public void onFailure(String id, Throwable throwable) {
            // Fallbacks are cleared before use, so a second failure moves on to the next choice
            // instead of repeating. The fallback resource also becomes localResId, so a later
            // load() goes straight to it.
            FLog.e(getClass(), throwable, "Error loading %s", id);

            // switch to fallback image if it exists
            if (fallbackUrl != null) {
                imageUrl = fallbackUrl;
                fallbackUrl = null;
                load();
            } else if (fallbackResId != -1) {
                localResId = fallbackResId;
                fallbackResId = -1;
                loadResource(localResId);
            } else if (hideOnError) {
                rootView.setVisibility(GONE);
            } else {
                // pick the error image depending on the connection state
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    loadResource(noConnectionResId);
                } else {
                    loadResource(errorResId);
                }
            }
        }
    }
}

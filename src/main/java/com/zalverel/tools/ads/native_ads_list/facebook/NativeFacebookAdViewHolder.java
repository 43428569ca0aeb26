/*
 * Holds one Facebook NativeAd together with the view tree that shows it, and fills that tree from
 * the ad. The constructor looks up child views by id and inflates the media stub when the layout
 * has one. The view type decides which extra views are looked up: HEIGHT_300 and HEIGHT_400 add
 * the title, the small container and the large AdChoices container, while other types use the
 * small AdChoices container. initAdView copies the ad's texts and icon into those views, adds an
 * AdChoicesView, adjusts RelativeLayout rules, registers the click targets and shows the
 * container.
 */
package com.zalverel.tools.ads.native_ads_list.facebook;

import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.zalverel.android.thepause.R;
import com.zalverel.application.BaseApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * View holder for a Facebook native ad.
 */
public class NativeFacebookAdViewHolder{

    private ViewGroup adViewContainer;
    private ViewGroup adViewWrapper;
    /**
     * Because the field is final, a holder always shows the same ad; showing a new ad needs a new
     * holder, as prefetchAds creates.
     */
    private final NativeAd mAd;
    private NativeAdView.Type nativeAdViewType = NativeAdView.Type.HEIGHT_120;
    private boolean isFailedToLoad = false;

    private ViewGroup nativeAdContainer;
    private ImageView nativeAdIcon;
    private TextView nativeAdBody;
    private TextView nativeAdDescription;
    private Button nativeAdCallToAction;
    /**
     * Stays null when the layout has neither the stub nor the media view.
     */
    @Nullable
    private MediaView nativeAdMedia;
    private TextView sponsored;
    private ViewGroup callToActionAndSponsoredContainer;
    /**
     * Looked up only for HEIGHT_300 and HEIGHT_400, which are also the only types that read it in
     * initAdView.
     */
    @Nullable
    private ViewGroup smallAdLayoutContainer;
    private TextView nativeAdTitle;
    private ViewGroup adChoicesContainer;

    public NativeFacebookAdViewHolder(NativeAd ad, NativeAdView.Type nativeAdViewType, ViewGroup adViewContainer) {
        this.adViewContainer = adViewContainer;
        mAd = ad;
        this.nativeAdViewType = nativeAdViewType;

        nativeAdContainer = (ViewGroup) adViewContainer.findViewById(R.id.container);
        nativeAdIcon = (ImageView) adViewContainer.findViewById(R.id.ivLogo);
        nativeAdBody = (TextView) adViewContainer.findViewById(R.id.tvBottomMain);
        // Inflating the stub replaces it with the MediaView, so the stub lookup succeeds only
        // while the stub is still in the tree.
        if(adViewContainer.findViewById(R.id.mvFacebookImageStub) != null){
            ViewStub mediaStub = (ViewStub) adViewContainer.findViewById(R.id.mvFacebookImageStub);
            nativeAdMedia = (MediaView) mediaStub.inflate();
        }else {
            nativeAdMedia = (MediaView) adViewContainer.findViewById(R.id.mvFacebookImage);
        }
        nativeAdDescription = (TextView) adViewContainer.findViewById(R.id.tvDescription);
        nativeAdCallToAction = (Button) adViewContainer.findViewById(R.id.btnAction);
        sponsored = (TextView) adViewContainer.findViewById(R.id.tvSponsored);
        callToActionAndSponsoredContainer = (ViewGroup) adViewContainer.findViewById(R.id.buttonAndSponsoredContainer);

        // HEIGHT_100 and HEIGHT_120 fall through to default and get the small AdChoices container;
        // nativeAdTitle and smallAdLayoutContainer stay null for them.
        switch (nativeAdViewType){
            case HEIGHT_300:
            case HEIGHT_400:
                smallAdLayoutContainer = (ViewGroup) adViewContainer.findViewById(R.id.small_ad_container);
                nativeAdTitle = (TextView) adViewContainer.findViewById(R.id.tvHeader);
                adChoicesContainer = (ViewGroup) adViewContainer.findViewById(R.id.large_ad_choices_container);
                break;
            case HEIGHT_100:
            case HEIGHT_120:

            default:
                adChoicesContainer = (ViewGroup) adViewContainer.findViewById(R.id.small_ad_choices_container);
                break;
        }

        nativeAdCallToAction.setBackground(ContextCompat.getDrawable(adViewContainer.getContext(), R.drawable.facebook_ad_bg));

        // The AdChoices container is shown whichever of the two was picked.
        adChoicesContainer.setVisibility(View.VISIBLE);
    }

    public NativeAd getAd() {
        return mAd;
    }

    public void initAdView(){

        // The large cases have no break. After setting the title, the media and the layout rules
        // they fall into the small block, so all four types also get body, subtitle, button text,
        // icon and AdChoices. An unknown type fills nothing but is still registered for
        // interaction.
        switch (nativeAdViewType){
            case HEIGHT_300:
            case HEIGHT_400:
                nativeAdTitle.setText(mAd.getAdTitle());
                nativeAdMedia.setNativeAd(mAd);
                RelativeLayout.LayoutParams titleRelLayoutParams = (RelativeLayout.LayoutParams) nativeAdTitle.getLayoutParams();
                RelativeLayout.LayoutParams smallAdRelLayoutParams = (RelativeLayout.LayoutParams) smallAdLayoutContainer.getLayoutParams();

                // RelativeLayout rules take effect only once the params are set back on the view.
                // This places the title under the AdChoices area and the small block under the
                // media.
                titleRelLayoutParams.addRule(RelativeLayout.BELOW, R.id.large_ad_choices_container);
                smallAdRelLayoutParams.addRule(RelativeLayout.BELOW, R.id.mvFacebookImage);

                nativeAdTitle.setLayoutParams(titleRelLayoutParams);
                smallAdLayoutContainer.setLayoutParams(smallAdRelLayoutParams);
            case HEIGHT_100:
            case HEIGHT_120:
                nativeAdDescription.setText(mAd.getAdBody());
                nativeAdBody.setText(mAd.getAdSubtitle());
                sponsored.setVisibility(View.VISIBLE);

                nativeAdCallToAction.setText(mAd.getAdCallToAction());

                // The SDK loads the icon into the view asynchronously.
                NativeAd.downloadAndDisplayImage(mAd.getAdIcon(), nativeAdIcon);

                AdChoicesView adChoicesView = new AdChoicesView(BaseApplication.getContext(), mAd, true);

                // Cleared first so that running initAdView again does not stack a second
                // AdChoicesView.
                adChoicesContainer.removeAllViews();
                adChoicesContainer.addView(adChoicesView);

                RelativeLayout.LayoutParams iconRelLayoutParams = (RelativeLayout.LayoutParams) nativeAdIcon.getLayoutParams();
                RelativeLayout.LayoutParams descRelLayoutParams = (RelativeLayout.LayoutParams) nativeAdBody.getLayoutParams();
                RelativeLayout.LayoutParams buttonContainerRelLayoutParams = (RelativeLayout.LayoutParams) callToActionAndSponsoredContainer.getLayoutParams();

                iconRelLayoutParams.addRule(RelativeLayout.BELOW, R.id.small_ad_choices_container);
                descRelLayoutParams.addRule(RelativeLayout.BELOW, R.id.small_ad_choices_container);
                buttonContainerRelLayoutParams.addRule(RelativeLayout.BELOW, R.id.small_ad_choices_container);

                nativeAdIcon.setLayoutParams(iconRelLayoutParams);
                nativeAdBody.setLayoutParams(descRelLayoutParams);
                callToActionAndSponsoredContainer.setLayoutParams(buttonContainerRelLayoutParams);
                break;
            default:
        }
        // Only the subtitle text and the action button are passed as clickable views for the ad
        // registered on nativeAdContainer.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdBody);
        clickableViews.add(nativeAdCallToAction);

        mAd.registerViewForInteraction(nativeAdContainer, clickableViews);
        adViewContainer.setVisibility(View.VISIBLE);
    }

    public ViewGroup getAdViewContainer() {
        return adViewContainer;
    }

    public boolean isFailedToLoad() {
        return isFailedToLoad;
    }

    /**
     * This setter and setAdViewWrapper are package-private, so only code in this package can mark
     * a failure or assign the wrapper.
     */
    void setFailedToLoad(boolean failedToLoad) {
        isFailedToLoad = failedToLoad;
    }

    public ViewGroup getAdViewWrapper() {
        return adViewWrapper;
    }

    void setAdViewWrapper(ViewGroup adViewWrapper) {
        this.adViewWrapper = adViewWrapper;
    }
}

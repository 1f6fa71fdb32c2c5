/*
 * Gives the station picture pager one ImageView per URL. instantiateItem starts a background
 * download whose Disposable is kept in the view's tag, and destroyItem cancels it when the page
 * leaves. Replacing [images] makes every page rebuild.
 */
package com.renmedex.app.feature.stationdetail.fragment.information

import android.app.Activity
import android.graphics.BitmapFactory
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.net.URL

import timber.log.Timber

/**
 * One page per station picture, loaded from its URL while the page exists.
 */
class ImagePagerAdapter(private val activity: Activity) : PagerAdapter() {

    /**
     * The setter notifies the pager, and with POSITION_NONE every existing page is destroyed and
     * built again, restarting its download.
     */
    var images: List<String> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getCount() = images.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imageView = ImageView(activity).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
            // The URL serves as the content description.
            contentDescription = images[position]
        }
        val url = images[position]
        // The stream is opened and decoded on the io scheduler, and the bitmap is set on the main
        // thread. If decodeStream returns null for data it cannot decode, fromCallable turns that
        // into an error, which is only logged.
        imageView.tag = Single.fromCallable { URL(url).openStream().use { BitmapFactory.decodeStream(it) } }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(imageView::setImageBitmap) { Timber.e(it, "image $url") }
        container.addView(imageView)
        return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        val imageView = item as ImageView
        (imageView.tag as? Disposable)?.dispose()
        container.removeView(imageView)
    }

    /**
     * The page object is the ImageView itself, so identity decides.
     */
    override fun isViewFromObject(view: View, item: Any) = view === item

    // A new image list rebuilds every page.
    override fun getItemPosition(item: Any) = POSITION_NONE
}

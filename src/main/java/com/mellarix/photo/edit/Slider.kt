package com.mellarix.photo.edit

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.annotation.MainThread
import androidx.annotation.UiThread
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.CompositePageTransformer
import androidx.viewpager2.widget.MarginPageTransformer
import androidx.viewpager2.widget.ViewPager2

import com.mellarix.photo.edit.data.SliderItem
import com.mellarix.photo.edit.prev_utils.Utility
import com.mellarix.photo.photo_edit.Utils.UtilityClass
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import kotlin.math.abs

/**
 * Helper class, which manages all business logic of the [ViewPager2] that is used for showing
 * products as a Slider.
 * [Slider] handles the auto sliding logic; it stops auto sliding while the user drags the slider
 * and continues auto sliding once the slider is idle again.
 *
 * To initialize the [Slider] instance, simply pass [ViewPager2] as a parameter. The items are
 * loaded from resources into [sliderItemList].
 */
class Slider(viewPager: ViewPager2) {

    var viewPager: ViewPager2 = viewPager
    private val context = viewPager.context
    internal var sliderItemList = mutableListOf<SliderItem>()
    private val sliderHandler: Handler = Handler(Looper.myLooper()!!)
    var autoSlidingDelayMs: Long = 4000
    var autoSlidingEnabled: Boolean = true
    private val viewPagerRecycler: RecyclerView
    private val sliderItemListSize: Int

    private val sliderRunnable: Runnable = Runnable {
        this.viewPager.setCurrentItem(this.viewPager.currentItem + 1)
    }

    /**
     * Initial configuration and property config; like
     * - offScreenPageLimit -> 3
     * - remove over scroll effect of recyclerView
     * - add composite page transformer, include -> margin and scale animation
     * - set a callback when position changed to handle auto sliding
     */
    init {

        // add real images into list
        context.resources.run {
            val links = getStringArray(R.array.slider_product_links)
            val ids = obtainTypedArray(R.array.slider_product_image_ids)
            for (index in links.indices) {
                sliderItemList.add(
                    SliderItem(links[index], ids.getResourceId(index, 0))
                )
            }
            ids.recycle()
        }

        // clip padding and children false
        viewPagerRecycler = (viewPager.getChildAt(0) as RecyclerView)
        // a slider item takes 70% of the screen width
        val screenWidth = UtilityClass.getScreenSize(context).x.toFloat()
        val sideMargin = ((screenWidth - 0.7f * screenWidth) / 2).toInt()
        val topBottomMargin =
            viewPagerRecycler.context.resources.getDimension(R.dimen.home_gap_small).toInt()
        viewPagerRecycler.setPadding(
            sideMargin,
            topBottomMargin,
            sideMargin,
            topBottomMargin
        )
        viewPagerRecycler.clipChildren = false
        viewPagerRecycler.clipToPadding = false

        sliderItemListSize = sliderItemList.size
        // set adapter and its configuration to the viewPager
        this.viewPager.apply {
            adapter = SliderAdapter()
            clipChildren = false
            clipToPadding = false
            offscreenPageLimit = 3
        }
        viewPagerRecycler.overScrollMode = View.OVER_SCROLL_NEVER

        // transformers attach to viewPager
        val compositePageTransformer = CompositePageTransformer()
        compositePageTransformer.addTransformer(
            MarginPageTransformer(
                this.viewPager.context.resources.getDimension(R.dimen.home_slider_item_gap).toInt()
            )
        )
        compositePageTransformer.addTransformer { page, position ->
            val factor = 0.85f + (1 - abs(position)) * 0.15f
            page.scaleY = factor
        }
        this@Slider.viewPager.setPageTransformer(compositePageTransformer)

        // callback
        this.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                startAutoSliding()
            }
        })
        viewPagerRecycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when (newState) {
                    RecyclerView.SCROLL_STATE_DRAGGING -> {
                        stopAutoSliding()
                    }
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        startAutoSliding()
                    }
                }
            }
        })

        // move viewPager to start position (in case its first position is 0)
        this.viewPager.apply {
            visibility = View.INVISIBLE
            post(object : Runnable {
                override fun run() {
                    this@Slider.viewPager.visibility = View.VISIBLE
                    moveToPosition(0)
                }
            })
        }
    }

    /**
     * RecyclerView Adapter of the viewPager
     */
    inner class SliderAdapter : RecyclerView.Adapter<ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_slider, parent, false)
            ).also {
                it.imageLoadingSize = maxOf(parent.measuredWidth, parent.measuredHeight)
            }
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val realPos = position % sliderItemList.size
            holder.setImage(sliderItemList[realPos])
        }

        override fun getItemCount(): Int {
            return Int.MAX_VALUE
        }

    }

    /**
     * RecyclerView ViewHolder of the viewPager
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val imageView: ImageView = itemView.findViewById(R.id.image_view)
        var imageLoadingSize: Int = 300

        init {
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val realPos = adapterPosition % sliderItemList.size
                    Utility.openAppInStore(this@Slider.context, sliderItemList[realPos].link)
                }
            })
        }

        fun setImage(sliderItem: SliderItem) {
            Glide.with(imageView)
                .applyDefaultRequestOptions(
                    RequestOptions().override(imageLoadingSize)
                )
                .load(sliderItem.imageId)
                .into(imageView)
        }
    }

    @UiThread
    fun stopAutoSliding() {
        sliderHandler.removeCallbacks(sliderRunnable)
    }

    @UiThread
    fun startAutoSliding() {
        sliderHandler.removeCallbacks(sliderRunnable)
        if (autoSlidingEnabled) {
            sliderHandler.postDelayed(sliderRunnable, autoSlidingDelayMs)
        }
    }

    @MainThread
    fun moveToPosition(pos: Int, smooth: Boolean = false) {
        val newPos = Int.MAX_VALUE / 2 + pos - (Int.MAX_VALUE / 2 % sliderItemList.size)
        viewPager.setCurrentItem(newPos, smooth)
    }

}

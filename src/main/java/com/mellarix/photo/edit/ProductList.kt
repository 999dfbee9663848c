/*
 * Builds a grid of products from four parallel resource arrays into a RecyclerView, and opens a
 * product's store link when its tile is tapped. The constructor loads the list, sizes the grid
 * columns from one measured item view, and then attaches the layout manager, adapter and spacing
 * decoration. The inner adapter and view holder read the outer productList and context, so they
 * work only through this instance.
 */
package com.mellarix.photo.edit

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.mellarix.photo.edit.data.Product
import com.mellarix.photo.edit.prev_utils.Utility
import com.mellarix.photo.edit.utils.AutoFitGridLayoutManager
import com.bumptech.glide.Glide

class ProductList(recyclerView: RecyclerView) {
    private val productListAdapter: ProductListAdapter
    private val context: Context
    val productList: MutableList<Product>
    init {
        context = recyclerView.context
        productList = ArrayList()
        val names = context.resources.getStringArray(R.array.product_names)
        val titles = context.resources.getStringArray(R.array.product_titles)
        val links = context.resources.getStringArray(R.array.product_links)
        val iconIds = context.resources.obtainTypedArray(R.array.product_image_ids)
        // The loop runs over names only, so the titles, links and icon arrays need at least as
        // many entries. getResourceId gives 0 for an entry that is not a resource.
        for (i in names.indices) {
            productList.add(Product(names[i], titles[i], links[i], iconIds.getResourceId(i, 0)))
        }
        // The TypedArray is recycled once every id has been read, and it must not be used after
        // this.
        iconIds.recycle()

        // Measure one item to get the column width for the grid
        val view = LayoutInflater.from(context).inflate(R.layout.home_item_product_list, null, false)
        // Passing 0 gives UNSPECIFIED measure specs, so measuredWidth is the item's natural width,
        // which is used as the column width.
        view.measure(0, 0)
        val w = view.measuredWidth
        val gap: Int = context.resources.getDimension(R.dimen.home_gap_small).toInt()
        val layoutManager = AutoFitGridLayoutManager(context, w, gap)
        // The same small gap dimension sets both the horizontal and the vertical spacing.
        layoutManager.setVerticalSpacing(context.resources.getDimension(R.dimen.home_gap_small).toInt())

        recyclerView.setLayoutManager(layoutManager)
        productListAdapter = ProductListAdapter()
        recyclerView.adapter = productListAdapter
        recyclerView.addItemDecoration(layoutManager.gridSpacingRecyclerItemDecoration)
    }

    inner class ProductListAdapter : RecyclerView.Adapter<ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.home_item_product_list, parent, false))
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = productList[position]
            holder.name.text = item.name
            holder.title.text = item.title
            Glide.with(holder.image)
                    .load(item.imageId)
                    .into(holder.image);
        }

        override fun getItemCount(): Int {
            return productList.size
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView
        val name: TextView
        val title: TextView

        init {
            image = itemView.findViewById(R.id.image)
            name = itemView.findViewById(R.id.name)
            title = itemView.findViewById(R.id.title)
            itemView.setOnClickListener(object: View.OnClickListener{
                override fun onClick(v: View?) {
                    // The position is read when the click happens rather than when the view is
                    // bound, so a recycled holder opens the link of its current item.
                    Utility.openAppInStore(context, productList[adapterPosition].link)
                }
            }) // to add click listener to item
        }
    }
}

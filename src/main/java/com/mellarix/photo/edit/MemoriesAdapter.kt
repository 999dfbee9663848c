/*
 * Shows each saved memory's image in a RecyclerView row and passes row clicks and popup-menu
 * choices to a listener as adapter positions. Each holder takes the parent's width when it is
 * created, and every bind loads the image through Glide at that width, capped at a fixed maximum.
 * The card click and the menu button are wired once, in the holder's init block. The menu button
 * then calls showItemActionOptions, which builds the popup and routes share, delete and delete-all
 * to the listener.
 */
package com.mellarix.photo.edit

import android.graphics.PointF
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import androidx.appcompat.widget.PopupMenu
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.mellarix.photo.edit.data.Memory
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import kotlin.math.min

class MemoriesAdapter(var memories: List<Memory> = mutableListOf()) :
  RecyclerView.Adapter<MemoriesAdapter.ViewHolder>() {

  /**
   * Upper bound in pixels for the size Glide loads each image at, and the holder's starting load
   * size.
   */
  private val MAX_IMAGE_LOADING_SIZE = 500

  /**
   * Every callback is made through a safe call, so while this is null all clicks and menu choices
   * are ignored.
   */
  var memoryListener: MemoryListener? = null

  interface MemoryListener {
    fun onMemoryItemClicked(position: Int)
    fun onMemoryDeleteClicked(position: Int)
    fun onMemoryDeleteAllClicked(position: Int)
    fun onMemoryShareClicked(position: Int)
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    val memoryViewHolder =
      ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_memory, parent, false)
      )
    // A list that is 1080 pixels wide gives the holder 1080, which onBindViewHolder later caps at
    // 500.
    memoryViewHolder.imageLoadingSize = parent.width
    return memoryViewHolder
  }

  override fun getItemCount() = memories.size

  override fun onBindViewHolder(holder: ViewHolder, position: Int) {

    val memory = memories[position]

    val glideRequestOption = RequestOptions()
    // The one-argument override uses the same value for width and height, so a load size of 1080
    // becomes a 500x500 target and 320 stays 320x320.
    glideRequestOption.override(min(holder.imageLoadingSize, MAX_IMAGE_LOADING_SIZE))

    Glide.with(holder.image).applyDefaultRequestOptions(glideRequestOption).load(memory.imagePath).into(holder.image)
  }

  inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val image: ImageView = itemView.findViewById(R.id.image)

    val cardView: CardView = itemView.findViewById(R.id.card_view)
    val menuButton: ImageButton = itemView.findViewById(R.id.menu_button)
    var imageLoadingSize = MAX_IMAGE_LOADING_SIZE

    init {
      cardView.setOnClickListener {
        // The position is read when the click happens, so it reflects rows removed since this
        // holder was bound.
        memoryListener?.onMemoryItemClicked(adapterPosition)
      }
      menuButton.setOnClickListener {
        // A null anchor point anchors the popup on the menu button itself.
        showItemActionOptions(adapterPosition, it, null)
      }
    }

  }


  internal fun showItemActionOptions(position: Int, anchorView: View, anchorPoint: PointF?) {

    var context = anchorView.context
    var popup = PopupMenu(context, anchorView)
    popup.setGravity(Gravity.RIGHT or Gravity.TOP)

    if (anchorPoint != null) {
      //using ballon view as kind of mask for popup menu option
      val root = anchorView as ViewGroup
      val ballonView = View(root.context)
      val ballonViewWidth = 1
      val ballonViewHeight = 1
      // Shifting by half the size centres the 1-pixel view on the point, so (200, 300) places it
      // at (199.5, 299.5).
      val ballonViewMargin = ballonViewWidth / 2f
      val ballonX = anchorPoint.x - ballonViewMargin
      val ballonY = anchorPoint.y - ballonViewMargin
      root.addView(ballonView, ballonViewWidth, ballonViewHeight)
      ballonView.x = ballonX
      ballonView.y = ballonY

      popup = PopupMenu(context, ballonView)

      // The half of root the point falls in picks the gravity: in a root 1000 wide, x = 700 gives
      // RIGHT and x = 300 gives LEFT.
      val menuGravity = if (ballonX > root.width / 2f) Gravity.RIGHT else Gravity.LEFT

      popup.setGravity(menuGravity)
      popup.setOnDismissListener {
        // Removing the temporary view on dismiss keeps repeated menus from piling extra views into
        // root.
        root.removeView(ballonView)
      }
    }
    popup.inflate(R.menu.menu_memory_item_option)

    popup.setOnMenuItemClickListener { menuItem ->
      when (menuItem.itemId) {
        R.id.share -> memoryListener?.onMemoryShareClicked(position)
        R.id.delete -> memoryListener?.onMemoryDeleteClicked(position)
        R.id.delete_all -> memoryListener?.onMemoryDeleteAllClicked(position)
      }

      // True marks the click as handled for every item, including ids not matched above.
      true
    }

    popup.show()
  }

}

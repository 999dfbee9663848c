/*
 * Lists saved creations, each a subdirectory holding the creation image, and lets the user open,
 * share or delete them. onCreate starts a background scan of the creations directory and then
 * attaches an adapter that wraps this activity's own memories list. The scan hands its results
 * back on the UI thread, which is the only place the list is changed. The listener callbacks open
 * the share screen or delete files and update the list and the empty message. The companion's
 * deleteAllMemories asks for confirmation, deletes the whole creations directory on a worker
 * thread and then runs a callback on the UI thread.
 */
package com.mellarix.photo.edit

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mellarix.photo.edit.data.Memory
import com.mellarix.photo.edit.utils.FileOperation
import com.mellarix.photo.edit.utils.FileSorter
import com.mellarix.photo.edit.utils.ListSpacingRecyclerItemDecoration
import com.mellarix.photo.edit.utils.createSimpleDoubleButtonAlert
import com.mellarix.photo.edit.utils.hideProgressBar
import com.mellarix.photo.edit.utils.showProgressBar
import kotlin.jvm.JvmStatic

class MemoryActivity : BaseActivity(), MemoriesAdapter.MemoryListener {

  private lateinit var memoriesRecycler: RecyclerView
  lateinit var memoriesAdapter: MemoriesAdapter

  private val context = this
  /**
   * The adapter holds this same list object, so changes made here show once the adapter is
   * notified.
   */
  private val memories = mutableListOf<Memory>()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setContentView(R.layout.activity_memory)

    //init toolbar
    val toolbar: Toolbar = findViewById(R.id.tool_bar)
    toolbar.setNavigationOnClickListener {
      finish()
    }


    // The scan's results are posted to the main thread, so they are handled only after onCreate
    // returns and memoriesAdapter has been assigned below.
    loadMemories()

    //create recycler views
    val manager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

    memoriesAdapter = MemoriesAdapter(memories)
    memoriesAdapter.memoryListener = this

    val layoutSpacing = ListSpacingRecyclerItemDecoration(
      0, resources.getDimension(R.dimen.memory_list_item_gap).toInt()
    )

    layoutSpacing.isIncludeVerticalEdge = true

    memoriesRecycler = findViewById(R.id.memories_recycler)


    memoriesRecycler.layoutManager = manager
    memoriesRecycler.adapter = memoriesAdapter
    memoriesRecycler.addItemDecoration(layoutSpacing)
  }

  //displays "memory is empty" message if there is no memory yet
  internal fun showNoMemoryMessageIfNeeded(){
    val visibility = if(memories.size > 0) View.GONE else View.VISIBLE
    findViewById<TextView>(R.id.no_memory_text_view).visibility = visibility
  }

  private fun loadMemories() {

    showProgressBar()


    val thread = Thread(Runnable {
      //load memories
      val memoriesDir = FileOperation.getCreationsDir(context)

      //get memory directory
      val memoryDirs = memoriesDir.listFiles()

      // The directories are sorted in place before scanning, and that order becomes the list's
      // display order.
      FileSorter.sort(memoryDirs)

      // Filled here and handed to the adapter's list on the main thread, where the recycler reads it.
      val loadedMemories = mutableListOf<Memory>()

      memoryDirs.forEach {

        if (!it.isDirectory) {
          // Plain files at the top level are skipped, and only subdirectories can yield a memory.
          return@forEach
        }

        val memoryFiles = it.listFiles()
        memoryFiles.forEach {
          // A subdirectory becomes a memory only if it holds a file with the creation image name,
          // and it records both that directory and the image path.
          if (!it.isDirectory && it.name == FileOperation.getCreationImageName()) {
            val memory = Memory(it.parentFile, it.absolutePath)
            loadedMemories.add(memory)
            return@forEach
          }
        }
      }

      runOnUiThread {
        // The list is filled here on the UI thread so the recycler never reads it while the worker
        // is still adding to it.
        memories.addAll(loadedMemories)
        hideProgressBar()
        showNoMemoryMessageIfNeeded()
        memoriesAdapter.notifyDataSetChanged()
      }
    });


    thread.start()

  }

  private fun goToSharePage(memory: Memory) {

    val intent = Intent(context, ShareActivity::class.java)
    intent.putExtra("image_path", memory.imagePath)

    intent.putExtra(
      "style",
      2
    )
    startActivity(intent)
  }

  override fun onMemoryItemClicked(position: Int) {
    // Positions from the adapter index this list directly, because the adapter wraps the same
    // object.
    val memory = memories[position]
    goToSharePage(memory)
  }

  override fun onMemoryShareClicked(position: Int) {
    val memory = memories[position]
    goToSharePage(memory)
  }

  override fun onMemoryDeleteClicked(position: Int) {

    val memory = memories[position]

    // The memory's whole directory is deleted before its row is removed, and the result of the
    // deletion is not checked.
    FileOperation.deleteFileOrDirectory(memory.creationDir)

    memories.removeAt(position)
    // Only the removed row is animated out, and later rows shift up by one position.
    memoriesAdapter.notifyItemRemoved(position)

    showNoMemoryMessageIfNeeded()
  }

  override fun onMemoryDeleteAllClicked(position: Int) {
    // The position is not used; after confirmation and deletion, the whole list is cleared.
    deleteAllMemories(this, Runnable {
      memories.clear()
      memoriesAdapter.notifyDataSetChanged()
      showNoMemoryMessageIfNeeded()
    })
  }


  companion object {

    /**
     * asks for confirmation, then deletes all creations in the background
     * and runs [afterAction] on the UI thread
     */
    @JvmStatic
    fun deleteAllMemories(activity: Activity, afterAction: Runnable) {

      val noButtonText = activity.getString(R.string.memory_delete_all_memories_no_button_text)
      val yesButtonText = activity.getString(R.string.memory_delete_all_memories_yes_button_text)
      val message = activity.getString(R.string.memory_delete_all_memories_message)



      // The confirm action starts the deletion, and the cancel action is an empty lambda.
      activity.createSimpleDoubleButtonAlert(null, message, yesButtonText, noButtonText, {

        activity.showProgressBar()

        Thread(Runnable {
          // This runs on the worker thread and removes the creations directory with everything in
          // it.
          FileOperation.deleteFileOrDirectory(FileOperation.getCreationsDir(activity))

          activity.runOnUiThread {
            hideProgressBar()
            // afterAction runs only after the deletion finishes, so callers update their UI once
            // the files are gone.
            afterAction.run()
          }
        }).start()

      }, {})

    }


  }
}

/*
 * Shows lists of FileDTO attachments either as tiles in a FlowLayout or as a three-column
 * RecyclerView grid, and runs the add flow behind the "add" tile. That flow checks permissions,
 * opens the PictureSelector gallery, uploads the picked files through UploadHelper, appends one
 * FileDTO per returned URL to the caller's list and redraws the view. The caller's MutableList is
 * the shared state: delete buttons and upload callbacks change it in place, and every redraw is
 * built from it again. Across the file, fileType 0 means image and 1 means video. The picker is
 * capped at 9 minus the current list size.
 */
package com.selmeria.fangxiuge.util

import android.content.Context
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selmeria.base.util.CheckPermissionUtil
import com.selmeria.base.util.GlideEngine
import com.selmeria.base.util.ImageUtil
import com.selmeria.base.util.MimeTypeUtils
import com.selmeria.base.util.ToastUtil
import com.selmeria.base.util.UploadHelper
import com.selmeria.base.widget.GLProgressBar
import com.selmeria.base.widget.NIOSDialog
import com.selmeria.fangxiuge.ImageListPreviewActivity
import com.selmeria.fangxiuge.ImagePreviewActivity
import com.selmeria.fangxiuge.R
import com.selmeria.fangxiuge.VideoPreviewActivity
import com.selmeria.fangxiuge.entity.FileDTO
import com.selmeria.fangxiuge.entity.FilePreviewVO
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.zhy.view.flowlayout.FlowLayout
import java.io.File

/**
 * Holds no state of its own, so every method works only on the context, views and list passed in.
 */
object FLowLayoutUtil {
    @JvmStatic
    fun renderFileList(
        context: Context,
        layoutPhoto: FlowLayout?,
        fileList: List<FileDTO>,
    ) {
        // Clearing first makes each call a full redraw, so calling it again does not stack
        // duplicate tiles.
        layoutPhoto?.removeAllViews()
        fileList.forEach { item ->
            val view = LayoutInflater.from(context).inflate(R.layout.item_photo_attachment_new, null)
            // Read-only variant: the delete icon stays hidden and no tile can change fileList.
            view.findViewById<View>(R.id.iv_delete).visibility = View.GONE
            view.tag = item
            ImageUtil.load(context, view.findViewById<ImageView>(R.id.iv_image), item.fileUrl, R.mipmap.icon_attach_default)
            // gotoPreview picks the preview screen by fileType, so a tile of any other type does
            // nothing when clicked.
            view.setOnClickListener { gotoPreview(context, item) }
            layoutPhoto?.addView(view)
        }
    }

    /**
     * Java callers also get an overload without actionType, which then defaults to 0, the
     * images-only path with no type dialog.
     */
    @JvmOverloads
    fun renderAddFileList(
        context: FragmentActivity,
        layoutPhoto: FlowLayout?,
        fileList: MutableList<FileDTO>,
        actionType: Int = 0,
    ) {
        // Called again from uploadView after each successful upload, so the tiles are always
        // rebuilt from the current fileList.
        layoutPhoto?.removeAllViews()
        fileList.forEach { item ->
            val view = LayoutInflater.from(context).inflate(R.layout.item_photo_attachment_new, null)
            view.findViewById<View>(R.id.iv_delete).visibility = View.VISIBLE
            view.tag = item
            view.setOnClickListener { gotoPreview(context, item) }
            view.findViewById<View>(R.id.iv_delete).setOnClickListener {
                // Removes the DTO stored in the tag, so the right entry goes even if earlier tiles
                // were deleted and positions have shifted. Only this view is detached, with no
                // full redraw.
                fileList.remove(view.tag)
                layoutPhoto?.removeView(view)
            }
            // Unlike renderFileList, the URL is parsed to a Uri before loading.
            ImageUtil.load(context, view.findViewById<ImageView>(R.id.iv_image), Uri.parse(item.fileUrl), R.mipmap.icon_attach_default)
            layoutPhoto?.addView(view)
        }

        // A trailing tile is always added after the file tiles as the add button. It is not part
        // of fileList and has no delete icon.
        val view = LayoutInflater.from(context).inflate(R.layout.item_photo_attachment_new, null)
        view.findViewById<View>(R.id.iv_delete).visibility = View.GONE
        view.findViewById<ImageView>(R.id.iv_image).apply {
            setImageResource(R.mipmap.ic_add_grey)
            setOnClickListener {
                CheckPermissionUtil.checkTakePicturePermisions(context, object : CheckPermissionUtil.CheckPermissionListener {
                    override fun onSuccess() {
                        // actionType 0 opens the image picker straight away. Any other value first
                        // asks for image or video in a dialog.
                        if (actionType == 0) {
                            selectPhotoAction(context, fileList, layoutPhoto, 0, 0)
                        } else {
                            NIOSDialog.Builder(context).setTitle("选择上传文件类型")
                                .setNegativeButton("上传图片") { dialog, which ->
                                    dialog.dismiss()
                                    // actionType is passed on as 1 so that the redraw after upload
                                    // keeps offering the image/video dialog.
                                    selectPhotoAction(context, fileList, layoutPhoto, 0, 1)
                                }
                                .setPositiveButton("上传视频") { dialog, which ->
                                    dialog.dismiss()
                                    selectPhotoAction(context, fileList, layoutPhoto, 1, 1)
                                }
                                .create().show()
                        }
                    }

                })
            }
        }
        layoutPhoto?.addView(view)
    }

    /**
     * Only types 0 and 1 open a preview. Other values are ignored without feedback.
     */
    private fun gotoPreview(context: Context, item: FileDTO) {
        when (item.fileType) {
            0 -> {
                ImagePreviewActivity.launch(context, item.fileUrl)
            }

            1 -> {
                VideoPreviewActivity.launch(context, item.fileUrl)
            }

            else -> {}
        }
    }

    fun selectPhotoAction(
        context: FragmentActivity,
        fileList: MutableList<FileDTO>,
        layoutPhoto: FlowLayout?,
        fileType: Int,
        actionType: Int,
    ) {
        // Maps the caller's type to a picker filter. An unsupported value shows a toast and
        // returns before the gallery opens.
        val type = when (fileType) {
            0 -> SelectMimeType.ofImage() // 图片
            1 -> SelectMimeType.ofVideo() // 视频
            else -> {
                ToastUtil.showToast("不支持此类型")
                return
            }
        }

        PictureSelector.create(context)
            .openGallery(type)
            .setImageEngine(GlideEngine.createGlideEngine())
            .setSelectionMode(SelectModeConfig.MULTIPLE)
            .isDisplayCamera(true)
            .setMaxSelectNum(9 - fileList.size)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: ArrayList<LocalMedia>?) {
                    val files = arrayListOf<File>()
                    // Each picked media becomes a File from its real path. A null result leaves
                    // the list empty, and it is still passed on.
                    result?.forEach { media ->
                        files.add(File(media.realPath))
                    }
                    // The single fileType chosen for the picker is stamped on every uploaded file.
                    uploadView(context, fileList, layoutPhoto, files, fileType, actionType)
                }

                // Cancelling leaves the list and the views unchanged.
                override fun onCancel() {

                }
            })
    }

    fun uploadView(
        context: FragmentActivity,
        fileList: MutableList<FileDTO>,
        layoutPhoto: FlowLayout?,
        files: ArrayList<File>,
        fileType: Int, actionType: Int,
    ) {
        // The progress dialog cannot be dismissed by an outside touch. Each of the three upload
        // callbacks dismisses it.
        val pb = GLProgressBar(context)
        pb.setCanceledOnTouchOutside(false)
        val uploadHelper = UploadHelper(context)
        uploadHelper.setUploadListener(object : UploadHelper.UploadListener {
            override fun onSingleFileUploaded(file: File, url: String) {
                // The dialog is hidden as soon as any one file finishes, even if others are still
                // uploading.
                pb.dismiss()
            }

            override fun onAllFilesUploaded(recordInfo: Any?, fileUrlMap: MutableMap<File, String>) {
                pb.dismiss()
                // Only files with a non-null URL in the map are added. Name and size come from the
                // local file, and the URL from the upload.
                fileUrlMap.keys.forEach { key ->
                    fileUrlMap[key]?.let {
                        fileList.add(FileDTO(key.name, key.length(), it, fileType))
                    }
                }
                // Redraws the whole flow layout so the new tiles appear before the add tile.
                renderAddFileList(context, layoutPhoto, fileList, actionType)
            }

            // On error nothing is added to fileList and the view is not redrawn.
            override fun onUploadError(recordInfo: Any?, errorMsg: String) {
                Log.d("TAG", "onUploadError: $errorMsg")
                pb.dismiss()
                ToastUtil.showToast(errorMsg)
            }
        })
        // The upload starts first and the dialog is shown right after it on the same call.
        uploadHelper.upload(files)
        pb.show()
    }


    /*---------(图片)九宫格上传预览格式----*/


    fun renderFileGridList(
        context: FragmentActivity,
        rv: RecyclerView?,
        canEdit: Boolean,
        actionType: Int,
        fileList: MutableList<FileDTO>,
    ) {
        // Each call installs a fresh layout manager and adapter, so after an upload the grid is
        // rebuilt rather than notified of changes.
        rv?.layoutManager = GridLayoutManager(context, 3)
        val adapter = GridImageAdapter(context, canEdit, fileList, actionType, rv)
        rv?.adapter = adapter
    }


    /**
     * Grid counterpart of selectPhotoAction: same type check and picker cap, but results go to
     * uploadGridView.
     */
    fun selectGridViewAction(
        context: FragmentActivity,
        recyclerView: RecyclerView?,
        actionType: Int,
        fileType: Int,
        fileList: MutableList<FileDTO>
    ) {
        val type = when (fileType) {
            0 -> SelectMimeType.ofImage() // 图片
            1 -> SelectMimeType.ofVideo() // 视频
            else -> {
                ToastUtil.showToast("不支持此类型")
                return
            }
        }

        PictureSelector.create(context)
            .openGallery(type)
            .setImageEngine(GlideEngine.createGlideEngine())
            .setSelectionMode(SelectModeConfig.MULTIPLE)
            .isDisplayCamera(true)
            .setMaxSelectNum(9 - fileList.size)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: ArrayList<LocalMedia>?) {
                    val files = arrayListOf<File>()
                    result?.forEach { media ->
                        files.add(File(media.realPath))
                    }
                    // The picked type is applied to every file of this batch.
                    uploadGridView(context, fileList, recyclerView, files, fileType, actionType)
                }

                // Cancelling the picker changes nothing.
                override fun onCancel() {

                }
            })
    }


    //----------上传视图处理-------

    fun uploadGridView(
        context: FragmentActivity,
        fileList: MutableList<FileDTO>,
        recyclerView: RecyclerView?,
        files: ArrayList<File>,
        fileType: Int,
        actionType: Int
    ) {
        val pb = GLProgressBar(context)
        pb.setCanceledOnTouchOutside(false)
        val uploadHelper = UploadHelper(context)
        uploadHelper.setUploadListener(object : UploadHelper.UploadListener {
            override fun onSingleFileUploaded(file: File, url: String) {
                // Hides the dialog after the first finished file, as in uploadView.
                pb.dismiss()
            }

            override fun onAllFilesUploaded(recordInfo: Any?, fileUrlMap: MutableMap<File, String>) {
                pb.dismiss()
                // Appends one DTO for each file that received a URL. Files without a URL are
                // skipped.
                fileUrlMap.keys.forEach { key ->
                    fileUrlMap[key]?.let {
                        fileList.add(FileDTO(key.name, key.length(), it, fileType))
                    }
                }

                // canEdit is passed as true because this path is only reached from an editable
                // grid's add tile.
                renderFileGridList(context, recyclerView, true, actionType, fileList)

            }

            // A failed upload only logs and toasts. fileList keeps its previous contents.
            override fun onUploadError(recordInfo: Any?, errorMsg: String) {
                Log.d("TAG", "onUploadError: $errorMsg")
                pb.dismiss()
                ToastUtil.showToast(errorMsg)
            }
        })
        uploadHelper.upload(files)
        pb.show()
    }

    /**
     * Reads and changes the caller's fileList directly. When editable, one extra position past the
     * end of the list is the add tile.
     */
    class GridImageAdapter constructor(
        val context: FragmentActivity,
        private val canEdit: Boolean,
        internal val fileList: MutableList<FileDTO>,
        val actionType: Int,
        val rv: RecyclerView?,
    ) : RecyclerView.Adapter<GridImageAdapter.ContactViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactViewHolder {
            val v: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_photo_attachment_new_grid, parent, false)
            return ContactViewHolder(v)
        }

        override fun getItemCount(): Int {
            return if (canEdit) {
                // Example: editable with 4 files gives 5 items, position 4 being the add tile.
                // With exactly 9 files there is no add tile. Read-only always shows just the
                // files.
                if (fileList.size == 9) fileList.size else fileList.size + 1
            } else {
                fileList.size
            }
        }

        override fun onBindViewHolder(holder: ContactViewHolder, position: Int) {
            if (canEdit) {
                // A position equal to the list size can only occur in edit mode and marks the add
                // tile.
                if (position == fileList.size) {
                    holder.ivDelete.visibility = View.GONE
                    holder.ivImage.setImageResource(R.mipmap.ic_add_grey)
                    holder.ivVideoTag.visibility = View.GONE
                    holder.itemView.setOnClickListener {
                        CheckPermissionUtil.checkTakePicturePermisions(context, object : CheckPermissionUtil.CheckPermissionListener {
                            override fun onSuccess() {
                                // actionType 0 picks images only. 1 opens the mixed
                                // image-and-video picker. Any other value does nothing after
                                // permission is granted.
                                if (actionType == 0) {
                                    selectGridViewAction(context, rv, actionType, 0, fileList)
                                }

                                if (actionType == 1) {
                                    selectPhotoAndVideoAction(context, rv, actionType, fileList)
                                }
                            }
                        })

                    }
                } else {
                    holder.ivDelete.visibility = View.VISIBLE
                    holder.ivDelete.setOnClickListener {
                        // Removes by the position captured at bind time. notifyDataSetChanged
                        // rebinds every holder, so the captured positions are refreshed after each
                        // delete.
                        fileList.removeAt(position)
                        notifyDataSetChanged()
                    }
                    // The video badge shows for any fileType other than 0.
                    holder.ivVideoTag.visibility = if (fileList[position].fileType == 0) View.GONE
                    else View.VISIBLE
                    if (fileList[position].fileType == 0) {
                        // Images load from the URL directly. Every other type loads through
                        // loadThumbnail with the default attachment icon as placeholder.
                        ImageUtil.load(context, holder.ivImage, fileList[position].fileUrl)
                    } else {

                        ImageUtil.loadThumbnail(context,
                            holder.ivImage, fileList[position].fileUrl,
                            R.mipmap.icon_attach_default)
                    }
                    holder.itemView.setOnClickListener {
                        // Opens the list preview over all files, starting at this tile.
                        gotoPreviewWithPos(context, position, fileList)
                    }
                }
            } else {
                // Read-only grid: no delete icon and no add tile, but the preview still works.
                holder.ivDelete.visibility = View.GONE
                if (fileList[position].fileType == 0) {
                    ImageUtil.load(context, holder.ivImage, fileList[position].fileUrl)
                } else {
                    ImageUtil.loadThumbnail(context,
                        holder.ivImage, fileList[position].fileUrl,
                        R.mipmap.icon_attach_default)
                }
                holder.ivVideoTag.visibility = if (fileList[position].fileType == 0) View.GONE
                else View.VISIBLE
                holder.itemView.setOnClickListener {
                    gotoPreviewWithPos(context, position, fileList)
                }
            }
        }

        /**
         * Looks up the three child views once per holder so binds do not search the layout again.
         */
        class ContactViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            val ivImage: ImageView
            val ivDelete: ImageView
            val ivVideoTag: ImageView

            init {
                ivImage = itemView.findViewById(R.id.iv_image)
                ivDelete = itemView.findViewById(R.id.iv_delete)
                ivVideoTag = itemView.findViewById(R.id.iv_video_tag)
            }
        }
    }

    /**
     * 跳转图片|视频预览
     */
    private fun gotoPreviewWithPos(
        context: Context, position: Int,
        fileList: MutableList<FileDTO>,
    ) {
        // Every entry is converted, so preview indices match adapter positions. Only fileType 1 is
        // flagged as video, and all others are shown as images.
        val list = arrayListOf<FilePreviewVO>()
        fileList.forEach { item ->
            list.add(FilePreviewVO(item.fileType == 1, item.fileUrl))
        }
        ImageListPreviewActivity.launch(context, list, position)

    }

    /**
     *
     *同时选择图片及视频
     */
    fun selectPhotoAndVideoAction(
        context: FragmentActivity,
        rv: RecyclerView?,
        actionType: Int,
        fileList: MutableList<FileDTO>,
    ) {
        // TYPE_ALL together with isWithSelectVideoImage lets images and videos be picked in one
        // selection.
        PictureSelector.create(context)
            .openGallery(SelectMimeType.TYPE_ALL)
            .setImageEngine(GlideEngine.createGlideEngine())
            .setSelectionMode(SelectModeConfig.MULTIPLE)
            .isDisplayCamera(true)
            .isWithSelectVideoImage(true)
            .setMaxSelectNum(9 - fileList.size)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: ArrayList<LocalMedia>?) {
                    val files = arrayListOf<File>()
                    result?.forEach { media ->
                        files.add(File(media.realPath))
                    }

                    // Unlike the single-type flows, an empty pick stops here with no dialog and no
                    // upload.
                    if (files.isEmpty()) return

                    // The upload flow runs inline in the picker callback instead of through
                    // uploadGridView, because the type has to be worked out per file.
                    val pb = GLProgressBar(context)
                    pb.setCanceledOnTouchOutside(false)
                    val uploadHelper = UploadHelper(context)
                    uploadHelper.setUploadListener(object : UploadHelper.UploadListener {
                        override fun onSingleFileUploaded(file: File, url: String) {
                            pb.dismiss()
                        }

                        override fun onAllFilesUploaded(recordInfo: Any?, fileUrlMap: MutableMap<File, String>) {
                            pb.dismiss()
                            fileUrlMap.keys.forEach { key ->
                                fileUrlMap[key]?.let {
                                    // video files get type 1, everything else type 0
                                    val fileType = when (PictureMimeType.getMimeType(MimeTypeUtils.getMimeType(key))) {
                                        SelectMimeType.TYPE_IMAGE -> 0
                                        SelectMimeType.TYPE_VIDEO -> 1
                                        else -> 0
                                    }
                                    // Each file keeps its own detected type, so one batch can mix
                                    // images and videos.
                                    fileList.add(FileDTO(key.name, key.length(), it, fileType))
                                }
                            }
                            // Rebuilds the editable grid with the mixed results and a new add tile
                            // if fewer than 9 files remain.
                            renderFileGridList(context, rv, true, actionType, fileList)
                        }

                        override fun onUploadError(recordInfo: Any?, errorMsg: String) {
                            Log.d("TAG", "onUploadError: $errorMsg")
                            // On failure the dialog closes and the grid is left as it was.
                            pb.dismiss()
                            ToastUtil.showToast(errorMsg)
                        }
                    })
                    uploadHelper.upload(files)
                    pb.show()

                }

                override fun onCancel() {
                }
            })
    }
}

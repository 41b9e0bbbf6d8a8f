/*
 * Shows a scrolling list of app entries, each with an icon, a localized name and description, and
 * an optional tag image, and opens the entry's store listing when its row is tapped. addItems
 * appends to a list that getItemCount and onBindViewHolder read by position. onCreateViewHolder
 * inflates a row, and the holder's init finds and styles its views once, so binding only fills in
 * content. The language used to pick each entry's text is read once, when the adapter is built.
 */
package com.syvolor.spin.one.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.ui.base.BaseApplication
import app.util.StoreOpener
import app.view.ViewUtils
import com.syvolor.common.lib.ImageLoader
import com.syvolor.spin.one.R
import com.syvolor.spin.one.cache.AppEntry

/**
 * App list adapter
 */
class AppListAdapter
/**
 * Constructor
 *
 * @param context context
 */
constructor(
        //region Members

        /**
         * Adapter context
         */
        private val context: AppCompatActivity) : RecyclerView.Adapter<AppListAdapter.RewardViewHolder>() {

    /**
     * View helper
     */
    private val styler = ViewUtils()

    /**
     * Content resource inflater
     */
    private val inflater: LayoutInflater = styler.getInflater(context)

    /**
     * Adapter data
     */
    private val items: ArrayList<AppEntry> = ArrayList()


    /**
     * Image loader
     */
    private val imageLoader: ImageLoader = ImageLoader(context, 0)

    /**
     * Action helper object
     */
    private val storeOpener: StoreOpener = StoreOpener()

    /**
     * Current language
     */
    private val lookupKey = BaseApplication.localeManager!!.getLanguage()
    //endregion


    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Add items to adapter
     *
     * @param entries new items
     */
    fun addItems(entries: List<AppEntry>) {
        items.addAll(entries)

        notifyItemInserted(items.size - 1)
    }

    override fun onBindViewHolder(holder: RewardViewHolder, position: Int) {

        val item = items[position]

        // Initiate item info
        holder.bannerImage.setImageDrawable(null)
        // The drawable is cleared just above so that a reused holder does not keep the previous
        // entry's icon.
        imageLoader.loadImage(holder.bannerImage, item.icon)


        // The text is chosen with the language captured at construction, so a later language
        // change does not reach this adapter.
        val text = item.getText(lookupKey)
        holder.titleText.text = text.name
        holder.subtitleText.text = text.desc

        holder.rootView.setOnClickListener(View.OnClickListener {
            val context = holder.rootView.context
            // The context comes from the row view at click time; a null package name is passed on
            // as an empty string.
            storeOpener.openPlayStoreListing(context, item.packageName ?: "")
        })



        // Only a tag of exactly true shows the badge; false or null sets resource 0, which clears
        // the image so a reused row does not keep an earlier badge.
        holder.tagImage.setImageResource(if(item.tag == true) R.drawable.v_new_1 else 0)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RewardViewHolder {


        // Get item views
        val itemView = styler.inflateWith(inflater, R.layout.l_item_4, parent)

        return RewardViewHolder(itemView)
    }

    override fun getItemId(position: Int): Long {
        // The id is just the position, so row 3 has id 3 whatever entry it holds.
        return position.toLong()
    }

    /**
     * App list item holder
     */
    inner class RewardViewHolder(item: View) : RecyclerView.ViewHolder(item) {

        //region Members

        /**
         * Root container
         */
        val rootView: View

        /**
         * Banner image
         */
        val bannerImage: ImageView


        val tagImage: ImageView

        /**
         * Title text
         */
        val titleText: TextView

        /**
         * Subtitle text
         */
        val subtitleText: TextView


        /**
         * This runs once per inflated row, so the bold, line limits and colors set here stay in
         * place across every later rebind.
         */
        init {

            this.rootView = item

            // Get UI views reference
            bannerImage = item.findViewById<View>(R.id.x_banner) as ImageView

            tagImage = rootView.findViewById<View>(R.id.x_tag) as ImageView


            titleText = rootView.findViewById<View>(R.id.x_txt_1) as TextView
            subtitleText = rootView.findViewById<View>(R.id.x_txt_2) as TextView


            // Arrange UI views
            styler.setBold(titleText)
            styler.setMaxLines(titleText, 2)
            styler.setTextColorRes(titleText, R.color.c_white_1)

            styler.setMaxLines(subtitleText, 2)
            styler.setTextColorRes(subtitleText, R.color.c_s_white_1)
        }
    }

    //endregion
}

/*
 * Builds a three-tab pager for a reader's contents, highlights and bookmarks screens. Each tab's
 * fragment is created from a `Publication` and from string extras read out of the `Intent` the
 * adapter was given. The tab titles come from string resources in the app context. `getItem`,
 * `getPageTitle` and `getCount` must agree on the same three positions.
 */
package com.gallelio.ui.activity

import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.gallelio.AppContext
import com.gallelio.R
import com.gallelio.ui.fragment.BookmarksFragment
import com.gallelio.ui.fragment.HighlightFragment
import com.gallelio.ui.fragment.TableOfContentFragment
import org.readium.r2.shared.Publication

class ContentHighlightTabAdapter(
    private val publication: Publication,
    private val intent: Intent,
    fm: FragmentManager?) : FragmentPagerAdapter(fm) {
    /**
     * Position 0 takes the selected chapter href and the book title. Position 1 takes the book id
     * and title. Position 2 takes only the book id. Any other position throws, which cannot happen
     * while `getCount` returns 3.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> {
                val spineItemHref = intent.getStringExtra("chapter_selected")
                val spineItemTitle = intent.getStringExtra("book_title")
                TableOfContentFragment.newInstance(publication, spineItemHref, spineItemTitle)
            }
            1 -> HighlightFragment.newInstance(intent.getStringExtra(FolioActivity.EXTRA_BOOK_ID),
                intent.getStringExtra("book_title"))
            2 -> BookmarksFragment.newInstance(intent.getStringExtra(FolioActivity.EXTRA_BOOK_ID))
            else -> throw RuntimeException()
        }
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return when (position) {
            0 -> AppContext.get().getString(R.string.contents)
            1 -> AppContext.get().getString(R.string.highlights)
            2 -> AppContext.get().getString(R.string.bookmarks)
            else -> throw RuntimeException()
        }
    }

    /**
     * Must match the number of branches handled in `getItem` and `getPageTitle`.
     */
    override fun getCount() = 3
}

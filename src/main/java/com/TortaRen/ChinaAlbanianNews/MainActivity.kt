package com.TortaRen.ChinaAlbanianNews

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import androidx.fragment.app.Fragment
import com.TortaRen.ChinaAlbanianNews.media.MediaManager
import com.TortaRen.ChinaAlbanianNews.model.ContentItem
import com.TortaRen.ChinaAlbanianNews.ui.BaseActivity
import com.TortaRen.ChinaAlbanianNews.ui.activity.present.MediaControlPanel
import com.TortaRen.ChinaAlbanianNews.ui.activity.present.MiniPlayerController
import com.TortaRen.ChinaAlbanianNews.ui.fragment.CreatePostFragment
import com.TortaRen.ChinaAlbanianNews.ui.fragment.MainFragment
import com.TortaRen.ChinaAlbanianNews.ui.fragment.MeFragment
import com.TortaRen.ChinaAlbanianNews.ui.fragment.RadioFragment
import com.TortaRen.ChinaAlbanianNews.ui.fragment.SearchFragment
import com.TortaRen.ChinaAlbanianNews.ui.fragment.TheatreFragment
import com.TortaRen.ChinaAlbanianNews.util.ContentNavigator
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.soundcloud.android.crop.Crop
import org.koin.android.ext.android.inject
import pl.aprilapps.easyphotopicker.EasyImage
import pl.aprilapps.easyphotopicker.MediaFile

/**
 * The app's one main screen: the bottom tabs, and above them the sub-screens that showFragment
 * opens, which back closes again one by one.
 */
class MainActivity : BaseActivity() {

    /**
     * linkedMapOf keeps insertion order, so keys.first() is news. Factories, not fragments, so
     * each screen is built only on first show.
     */
    private val tabs: Map<Int, () -> Fragment> = linkedMapOf(
        R.id.tab_news to { MainFragment.newInstance() },
        R.id.tab_radio to { RadioFragment.newInstance() },
        R.id.tab_theatre to { TheatreFragment.newInstance() },
        R.id.tab_search to { SearchFragment.newInstance() },
        R.id.tab_me to { MeFragment.newInstance() }
    )

    lateinit var bottomNavigation: BottomNavigationView
    private lateinit var pageContainer: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        pageContainer = findViewById(R.id.page_container)
        bottomNavigation = findViewById(R.id.bottom_navigation)
        // Returns showTab's result, so an id missing from tabs leaves the selection as it was.
        bottomNavigation.setOnNavigationItemSelectedListener { showTab(it.itemId) }
        supportFragmentManager.addOnBackStackChangedListener {
            // The sub-screen layer shows only while something is on the back stack; popping the
            // last entry uncovers the tabs.
            pageContainer.visibility = if (supportFragmentManager.backStackEntryCount > 0) View.VISIBLE else View.GONE
        }
        // Only on a fresh start. On recreation the fragment manager restores the tabs, and the
        // intent still holds "content", so reopening it would stack a second copy.
        if (savedInstanceState == null) {
            // Setting selectedItemId fires the listener above, which shows the tab.
            bottomNavigation.selectedItemId = if (tabs.containsKey(R.id.tab_news)) R.id.tab_news else tabs.keys.first()
            openPushedContent(intent)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Later getIntent calls then return this intent, not the launching one.
        setIntent(intent)
        openPushedContent(intent)
    }

    /**
     * Opens the item of a tapped push notification: MessageService puts it under "content".
     */
    private fun openPushedContent(intent: Intent?) {
        (intent?.getSerializableExtra("content") as? ContentItem)?.let { ContentNavigator.openContent(this, it) }
    }

    /**
     * Shows the tab's fragment, made on first use and kept while other tabs show. A tab
     * without a screen is not selected.
     */
    private fun showTab(itemId: Int): Boolean {
        val factory = tabs[itemId] ?: return false
        // The "tab_" prefix is how tab fragments are found here and in onActivityResult;
        // sub-screen tags must not start with it.
        val tag = "tab_$itemId"
        val transaction = supportFragmentManager.beginTransaction()
        // Hides every tab, the chosen one too; show below undoes that within the same transaction.
        supportFragmentManager.fragments.filter { it.tag?.startsWith("tab_") == true }.forEach { transaction.hide(it) }
        val fragment = supportFragmentManager.findFragmentByTag(tag)
        // factory runs only when no fragment has the tag, so a tab keeps its state across
        // switches.
        if (fragment == null) transaction.add(R.id.tab_container, factory(), tag) else transaction.show(fragment)
        transaction.commit()
        return true
    }

    /**
     * Opens a sub-screen over the tabs; back returns to what showed before.
     */
    fun showFragment(fragment: Fragment, tag: String) {
        // replace swaps the current sub-screen; addToBackStack lets back bring the previous one
        // back.
        supportFragmentManager.beginTransaction()
            .replace(R.id.page_container, fragment, tag)
            .addToBackStack(tag)
            .commit()
    }

    // The audio player: the mini player bar (the "top bar" of callers) shown while something
    // plays, and the control sheet it opens.

    private val mediaManager: MediaManager by inject()
    private lateinit var miniPlayer: MiniPlayerController
    private lateinit var controlPanel: MediaControlPanel
    private lateinit var playerSheet: View

    /**
     * Runs after onCreate has set the layout. The lateinit player fields stay unset until here, so
     * showTopBar and the sheet calls fail before it.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        miniPlayer = MiniPlayerController(this, mediaManager)
        miniPlayer.bindViews()
        miniPlayer.registerPlaybackCallback()
        playerSheet = findViewById(R.id.player_sheet)
        controlPanel = MediaControlPanel(this, mediaManager)
        controlPanel.bindViews(playerSheet)
    }

    /**
     * Shows the mini player, e.g. when an article starts its audio.
     */
    fun showTopBar() {
        miniPlayer.showPlayer()
    }

    /**
     * Hides the mini player and pauses the audio, e.g. when a video starts.
     */
    fun dismissTopBar() {
        miniPlayer.hidePlayer()
    }

    /**
     * A video player started: the audio gives way to it.
     */
    fun handlePlayerEvent() {
        dismissTopBar()
    }

    /**
     * Puts the mini player away; callers do this when nothing plays.
     */
    fun collapseTopBar() {
        miniPlayer.hidePlayer()
    }

    /**
     * Opens the player's control sheet over the screen.
     */
    fun expandBottomSheet() {
        // Guarded, so repeated calls don't replay the slide animation.
        if (playerSheet.visibility != View.VISIBLE) {
            playerSheet.visibility = View.VISIBLE
            playerSheet.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_up))
        }
    }

    fun collapseBottomSheet() {
        if (playerSheet.visibility == View.VISIBLE) {
            playerSheet.visibility = View.GONE
            playerSheet.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_down))
        }
    }

    /**
     * Called when the mini player hides. The community page (Me, then Community) plays nothing, so
     * there is nothing to pause.
     */
    fun pauseCommunityFragment() {
    }

    /**
     * Called when the mini player shows; as pauseCommunityFragment, nothing to resume.
     */
    fun resumeCommunityFragment() {
    }

    /**
     * Takes photos with the camera or picks them from the gallery. What a pick returns goes to
     * [onMediaPicked] when that is set for the pick (it is cleared once the pick has answered),
     * otherwise to the Me tab, which crops it into the new avatar.
     */
    var mediaChooser: EasyImage? = EasyImage()

    /**
     * A one-shot handler for the next pick; null sends picks to the Me tab.
     */
    var onMediaPicked: ((Array<MediaFile>) -> Unit)? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Found by the tag showTab gives it; null if the Me tab was never opened.
        val meFragment = supportFragmentManager.findFragmentByTag("tab_${R.id.tab_me}") as? MeFragment
        // Chosen before handling: a set onMediaPicked wins over the Me tab.
        val target: (Array<MediaFile>) -> Unit = onMediaPicked ?: { files -> meFragment?.onImagesPicked(files) }
        if (mediaChooser?.handleActivityResult(requestCode, resultCode, data, this, target) == true) {
            // Cleared only when mediaChooser reports it handled the result; otherwise it stays for
            // the next pick.
            onMediaPicked = null
        } else if (requestCode == Crop.REQUEST_CROP) {
            // Crop results are not mediaChooser's, so they go straight to the Me tab.
            meFragment?.handleActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * A new community post: the user picks photos or a video from the gallery, and the new-post
     * screen opens with them.
     */
    fun createPost() {
        // Set before the picker opens, because the result arrives later in onActivityResult.
        onMediaPicked = { files ->
            val fragment = CreatePostFragment.newInstance()
            fragment.mediaFiles = files.toList()
            showFragment(fragment, "createPost")
        }
        mediaChooser?.pickFromGallery(this, true)
    }
}

/*
 * Plays a list of videos in an embedded YouTube player, with previous and next buttons in a custom
 * action bar and fullscreen driven by rotation. The list and current index come from fragment
 * arguments or saved state and live in VideoChannelViewModel. A change of position flows through
 * LiveData observers to currentVideo, which updates the title, the buttons and the player, and
 * sends the video's URL id to a parent or target fragment. Fullscreen follows the device:
 * landscape enters it, leaving it locks portrait, and an orientation listener unlocks again once
 * the device is held upright.
 */
package com.drateto.function.news

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.hardware.SensorManager
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.ActionBar
import androidx.fragment.app.viewModels
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerSupportFragment
import com.drateto.function.BaseFragment
import com.drateto.function.IdRes
import com.drateto.function.kernal.MainActivity
import com.drateto.variable.`object`.AppConfig
import com.drateto.variable.`object`.IVariableFunction
import com.drateto.variable.`object`.news.GetVideoData
import app.util.ConfigLoader
import databinding.VideoChannelActionBarBinding
import databinding.VideoChannelDetailBinding
import storage.PreferenceStore
import app.ui.AlertHelper
import app.util.DisplayUtil
import app.util.ToastUtil
import java.net.URLDecoder

class VideoChannelDetailV2 : BaseFragment() {
    private val tag = "VideoChannelDetailV2"
    private lateinit var binding: VideoChannelDetailBinding
    private lateinit var actionBarBinding: VideoChannelActionBarBinding
    private var playerFragment: YouTubePlayerSupportFragment? = null
    private val viewModel: VideoChannelViewModel by viewModels()

    private var player: YouTubePlayer? = null

    /**
     * Mirrors the player's fullscreen state and is set only by handleFullscreenChange; onKeyDown
     * reads it to decide whether Back should just leave fullscreen.
     */
    private var fullscreen = false
    /**
     * Recreated in each onCreateView after the previous listener is disabled, and disabled in
     * onDestroy.
     */
    private var orientationListener: OrientationEventListener? = null

    /**
     * Back while fullscreen only leaves fullscreen and consumes the key; the player's fullscreen
     * listener then clears the flag and locks portrait.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && fullscreen) {
            player?.setFullscreen(false)
            return true
        } else {
            return super.onKeyDown(keyCode, event)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val videoList: ArrayList<GetVideoData>?
        val position: Int
        // A fresh creation reads the fragment arguments, and a recreation reads the keys written
        // by onSaveInstanceState; position must be a valid index into the list or get throws.
        if (savedInstanceState == null) {
            videoList = fragmentArgs.getParcelableArrayList("VideoData")
            position = fragmentArgs.getInt("VideoPosition")
        } else {
            videoList = savedInstanceState.getParcelableArrayList("VideoData")
            position = savedInstanceState.getInt("VideoPosition")
        }
        // postValue applies later on the main thread, so onCreateView may not see these values
        // yet; the observers registered in onViewCreated receive the latest values.
        viewModel.videoList.postValue(videoList)
        viewModel.position.postValue(position)
        viewModel.currentVideo.postValue(videoList?.get(position))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        inflated = true
        super.onCreateView(inflater, container, savedInstanceState)
        // Orientation is unlocked while this screen is shown so rotating to landscape reaches
        // onConfigurationChanged and enters fullscreen; onDestroy locks portrait again.
        hostActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

        binding = VideoChannelDetailBinding.inflate(inflater, container, false)
        actionBarBinding = VideoChannelActionBarBinding.inflate(inflater, container, false)

        val backTextView = actionBarBinding.actionBarBackButton.apply {
            text = ConfigLoader.load(hostActivity).getProperty("BACK", "返回")
            setOnClickListener {
                onBackClick(it)
            }
        }

        val title = actionBarBinding.actionBarTitle.apply {
            if (embedded) {
                visibility = View.INVISIBLE
            }
            setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                DisplayUtil.spToPx(hostActivity, 14).toFloat()
            )
            // Can be empty here because currentVideo is posted asynchronously; playVideo sets the
            // title once the video arrives.
            text = URLDecoder.decode(viewModel.currentVideo.value?.title.orEmpty())
        }

        actionBarBinding.actionBarPreviousButton.apply {
            setOnClickListener {
                onPreviousClick(it)
            }
        }

        actionBarBinding.actionBarNextButton.apply {
            setOnClickListener {
                onNextClick(it)
            }
        }

        actionBar.apply {
            setCustomView(actionBarBinding.root)
            setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
        }
        AlertHelper.setDefaultBackground(actionBarBinding.root)

        (hostActivity as IVariableFunction).setActionBarBackButton(backTextView)

        loadingIndicator.dismissProgressDialog()

        // Unlocks the orientation again when the device is held upright while the activity is locked to portrait
        orientationListener?.disable()
        orientationListener = object : OrientationEventListener(hostActivity, SensorManager.SENSOR_DELAY_NORMAL) {
            override fun onOrientationChanged(orientation: Int) {
                // Readings of 0..10 or 350 and up count as upright, and the unknown reading of -1
                // is ignored; unlocking happens only after handleFullscreenChange locked portrait,
                // so a later rotation can enter fullscreen again.
                if ((orientation in 0..10 || orientation >= 350) && hostActivity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    hostActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                }
            }
        }

        // Without a usable sensor the listener stays off, so after fullscreen is left the screen
        // stays locked to portrait.
        if (orientationListener!!.canDetectOrientation()) {
            orientationListener!!.enable()
        } else {
            orientationListener!!.disable()
        }

        return binding.root
    }

    /**
     * Uses the same keys that onCreate reads on recreation; a null value is skipped.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        viewModel.videoList.value?.let {
            outState.putParcelableArrayList("VideoData", it)
        }
        viewModel.position.value?.let {
            outState.putInt("VideoPosition", it)
        }
    }

    /**
     * Releases the player and restores the portrait lock that onCreateView lifted.
     */
    override fun onDestroy() {
        player?.release()
        hostActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        orientationListener?.disable()
        super.onDestroy()
    }


    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Landscape enters fullscreen and any other orientation leaves it; nothing happens before
        // the player is initialized.
        player?.apply {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setFullscreen(true)
            } else {
                setFullscreen(false)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val fragment = (childFragmentManager.findFragmentById(IdRes.youtube_player_fragment) as YouTubePlayerSupportFragment).apply {
            initialize("YOUR_YOUTUBE_API_KEY", object: YouTubePlayer.OnInitializedListener {
                override fun onInitializationSuccess(provider: YouTubePlayer.Provider?, initializedPlayer: YouTubePlayer?, wasRestoring: Boolean) {
                    // Only a fresh initialization stores and configures the player; a restoring
                    // callback leaves player unchanged.
                    if (wasRestoring.not()) {
                        player = initializedPlayer
                        (activity as? MainActivity)?.setPlayer(initializedPlayer)

                        player?.setFullscreen(false)
                        player?.setFullscreenControlFlags(1)
                        player?.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT)
                        player?.setOnFullscreenListener { isFullscreen ->
                            handleFullscreenChange(this@apply, isFullscreen)
                        }

                        // Plays the video posted before the player existed, because playVideo's
                        // loadVideo does nothing while player is null; the URL id is delivered
                        // here as well.
                        viewModel.currentVideo.value?.let {
                            player?.loadVideo(it.videoId)
                            deliverVideoResult(it.urlId)
                        }
                    }
                }

                override fun onInitializationFailure(provider: YouTubePlayer.Provider?, result: YouTubeInitializationResult?) {
                    ToastUtil.showToast(activity, "Youtube播放異常(${result?.name})")

                    Log.e(this@VideoChannelDetailV2.tag, "Youtube Player View initialization failed")
                }
            })
        }

        playerFragment = fragment

        // Observer chain: a position change posts currentVideo, and that change updates the
        // buttons and plays the video; both observers are bound to the view lifecycle.
        viewModel.position.observe(viewLifecycleOwner) {
            onPositionChanged(it)
        }

        viewModel.currentVideo.observe(viewLifecycleOwner) {
            onVideoChanged(it)
        }
    }

    private fun onBackClick(view: View) {
        if (embedded) parentFragment?.onActivityResult(100, 0, null)
        parentFragmentManager.popBackStack()
    }

    /**
     * Wraps around: with 3 videos, Previous at index 0 posts 2. Nothing happens while the list is
     * null.
     */
    private fun onPreviousClick(view: View) {
        val curPosition = viewModel.position.value ?: 0
        viewModel.videoList.value?.apply {
            if (curPosition == 0) viewModel.position.postValue(size - 1)
            else viewModel.position.postValue(curPosition - 1)
        }
    }

    /**
     * Wraps around: with 3 videos, Next at index 2 posts 0.
     */
    private fun onNextClick(view: View) {
        val curPosition = viewModel.position.value ?: 0
        viewModel.videoList.value?.apply {
            if (curPosition == size - 1) viewModel.position.postValue(0)
            else viewModel.position.postValue(curPosition + 1)
        }
    }

    /**
     * The index is not range-checked here, so it must lie within the list.
     */
    private fun onPositionChanged(position: Int) {
        viewModel.videoList.value?.let {
            viewModel.currentVideo.postValue(it[position])
        }
    }

    private fun onVideoChanged(data: GetVideoData) {
        updateNavigationButtons()
        playVideo(data)
    }

    /**
     * Starts the detail request for the URL id, then reports the id with request code 10001 and
     * result code 0. The report goes to the parent fragment when embedded, otherwise to a target
     * fragment registered with request code 10001; with neither, only the request runs.
     */
    private fun deliverVideoResult(url: String) {
        viewModel.loadVideo(hostActivity, url)

        val intent = if (embedded) {
            Intent().apply {
                putExtra("UrlID", url)
            }
        } else if (targetFragment != null && targetRequestCode == 10001) {
            Intent().apply {
                putExtra("UrlID", url)
            }
        } else null

        if (embedded) parentFragment?.onActivityResult(10001, 0, intent)
        else if (targetFragment != null && targetRequestCode == 10001) {
            targetFragment?.onActivityResult(10001, 0, intent)
        }
    }

    private fun playVideo(data: GetVideoData) {
        // Marks the video id as played in the NewChannel section of preferences each time it is
        // played.
        PreferenceStore(hostActivity).apply {
            setSection("NewChannel")
            setFlag(data.videoId, true)
        }

        actionBarBinding.actionBarTitle.text = URLDecoder.decode(data.title)
        // The title toast appears only at debug level 0.
        if (AppConfig.debugLevel == 0) {
            ToastUtil.showToast(hostActivity, "${URLDecoder.decode(data.title)}")
        }

        player?.loadVideo(data.videoId)
        deliverVideoResult(data.urlId)
    }

    /**
     * Enables both buttons, then disables them at the ends: index 0 disables Previous and index
     * count-1 disables Next, so with one video both are disabled.
     */
    private fun updateNavigationButtons() {
        val videoCount = viewModel.videoList.value?.size ?: 0

        actionBarBinding.actionBarPreviousButton.isEnabled = true
        actionBarBinding.actionBarNextButton.isEnabled = true
        if (viewModel.position.value == 0) {
            actionBarBinding.actionBarPreviousButton.isEnabled = false
        }
        if (viewModel.position.value == videoCount - 1) {
            actionBarBinding.actionBarNextButton.isEnabled = false
        }
    }

    /**
     * Called by the player's fullscreen listener. Leaving fullscreen locks portrait, which holds
     * the screen upright until the orientation listener sees the device upright and unlocks it.
     */
    private fun handleFullscreenChange(fragment: YouTubePlayerSupportFragment, isFullscreen: Boolean) {
        fullscreen = isFullscreen
        (fragment.activity as? MainActivity)?.setFeatureEnabled(isFullscreen)
        if (isFullscreen.not()) {
            fragment.activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }
}

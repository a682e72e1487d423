/*
 * Gives each Android resource the app uses a constant, grouped in one small object per resource
 * type, so code writes Ids.toolbar or Strings.appName instead of reaching into R. Every entry is a
 * const val, so the compiler copies the R value into each place that reads it; nothing here runs
 * code or holds state. A name that appears in two objects, such as search_title in Strings and
 * Ids, refers to two different resources of different types.
 */
package com.garneria.lib.core

// Resource ids under the names the code reads them by; each points at the aapt-generated R field.

object Strings {
    /**
     * String resources. appName is one of them: the playback notification uses it for both its
     * channel name and its title.
     */
    const val appName = R.string.appName
    const val app_folder = R.string.app_folder
    const val audio_bible_url = R.string.audio_bible_url
    const val audio_folder = R.string.audio_folder
    const val backupTitle = R.string.backupTitle
    const val billingLicenseKey = R.string.billingLicenseKey
    const val book = R.string.book
    const val bookmarks = R.string.bookmarks
    const val chapter = R.string.chapter
    const val chapterLabel = R.string.chapterLabel
    const val contactUs = R.string.contactUs
    const val drawerClose = R.string.drawerClose
    const val drawerOpen = R.string.drawerOpen
    const val first_section_end = R.string.first_section_end
    const val interstitialAdUnitId = R.string.interstitialAdUnitId
    const val last_book = R.string.last_book
    const val premiumProductId = R.string.premiumProductId
    const val removeAdsTitle = R.string.removeAdsTitle
    const val search_title = R.string.search_title
    const val settingsChangedAction = R.string.settingsChangedAction
    const val topic = R.string.topic
    const val topicsUrl = R.string.topicsUrl
    const val verse = R.string.verse
}

/**
 * View and menu-item ids. Several pairs differ only in spelling, such as progressBar and
 * progress_bar, viewPager and view_pager, and verseText and verse_text. Each name points at its
 * own R.id field, so use the one that the inflated layout actually declares.
 */
object Ids {
    const val actionButton = R.id.actionButton
    const val appBarLayout = R.id.appBarLayout
    const val apply_button = R.id.apply_button
    const val autoScrollFab = R.id.autoScrollFab
    const val back_button = R.id.back_button
    const val book_spinner = R.id.book_spinner
    const val bookmarkIcon = R.id.bookmarkIcon
    /**
     * The constant is named bottom_sheet but reads R.id.design_bottom_sheet, so a lookup through
     * Ids.bottom_sheet finds the view that carries that id.
     */
    const val bottom_sheet = R.id.design_bottom_sheet
    const val cancel_button = R.id.cancel_button
    const val closeButton = R.id.closeButton
    const val dailyVerseText = R.id.dailyVerseText
    const val date_text = R.id.date_text
    const val drawerLayout = R.id.drawerLayout
    const val empty_view = R.id.empty_view
    const val error_text = R.id.error_text
    const val filter_options = R.id.filter_options
    const val header_text = R.id.header_text
    const val highlightCount = R.id.highlightCount
    const val highlightIcon = R.id.highlightIcon
    const val highlightNote = R.id.highlightNote
    const val highlightsLayout = R.id.highlightsLayout
    const val home_search_bottom_sheet_layout = R.id.home_search_bottom_sheet_layout
    const val item_delete = R.id.item_delete
    const val item_subtitle = R.id.item_subtitle
    const val item_title = R.id.item_title
    const val menuCopy = R.id.menuCopy
    const val menuDailyVerse = R.id.menuDailyVerse
    const val menuFont = R.id.menuFont
    const val menuHistory = R.id.menuHistory
    const val menuShare = R.id.menuShare
    const val navAudioBible = R.id.navAudioBible
    const val navBookmarks = R.id.navBookmarks
    const val navContactUs = R.id.navContactUs
    const val navMoreBibles = R.id.navMoreBibles
    const val navNearbyChurches = R.id.navNearbyChurches
    const val navPremium = R.id.navPremium
    const val navRateUs = R.id.navRateUs
    const val navSearch = R.id.navSearch
    const val navSettings = R.id.navSettings
    const val navTellAFriend = R.id.navTellAFriend
    const val navTopics = R.id.navTopics
    const val navigationView = R.id.navigationView
    const val noteIcon = R.id.noteIcon
    const val pageContent = R.id.pageContent
    const val progressBar = R.id.progressBar
    const val progressView = R.id.progressView
    const val progress_bar = R.id.progress_bar
    const val recycler_view = R.id.recycler_view
    const val search_bar = R.id.search_bar
    const val search_clear = R.id.search_clear
    const val search_filter = R.id.search_filter
    const val search_message = R.id.search_message
    const val search_progress = R.id.search_progress
    const val search_results = R.id.search_results
    const val search_title = R.id.search_title
    const val search_view = R.id.search_view
    const val select_fab = R.id.select_fab
    const val selectionLabel = R.id.selectionLabel
    const val share_button = R.id.share_button
    const val sliding_tabs = R.id.sliding_tabs
    const val subtitleSwitcher = R.id.subtitleSwitcher
    const val title = R.id.title
    const val titleLayout = R.id.titleLayout
    const val titleSwitcher = R.id.titleSwitcher
    const val title_text = R.id.title_text
    const val toolbar = R.id.toolbar
    const val topicCellNumber = R.id.topicCellNumber
    const val topicCellSubtitle = R.id.topicCellSubtitle
    const val topicCellTitle = R.id.topicCellTitle
    const val verseDetailText = R.id.verseDetailText
    const val verseList = R.id.verseList
    const val verseNumber = R.id.verseNumber
    const val verseText = R.id.verseText
    const val verse_text = R.id.verse_text
    const val viewPager = R.id.viewPager
    const val view_pager = R.id.view_pager
}

/**
 * Layouts to inflate. The constant names mix camelCase and the file's snake_case, but each maps to
 * the layout file named in its R reference; for example, itemVerseSelect maps to
 * item_verse_select.
 */
object LayoutIds {
    const val activityHomescreen = R.layout.activity_homescreen
    const val activity_recycler_view = R.layout.activity_recycler_view
    const val dialogVerseAction = R.layout.dialog_verse_action
    const val dialogVerseDetail = R.layout.dialog_verse_detail
    const val dialog_book_select = R.layout.dialog_book_select
    const val filter_dialog = R.layout.filter_dialog
    const val history_header = R.layout.history_header
    const val history_item = R.layout.history_item
    const val history_sheet = R.layout.history_sheet
    const val itemHighlightTag = R.layout.item_highlight_tag
    const val itemVerseSelect = R.layout.item_verse_select
    const val search_header_item = R.layout.search_header_item
    const val search_result_item = R.layout.search_result_item
    const val topicCell = R.layout.topic_cell
    const val verse_cell = R.layout.verse_cell
}

/**
 * Drawables are split over three objects: this one, BackgroundRes and Icons all read R.drawable.
 * Which object holds an image has no effect on its value.
 */
object DrawableIds {
    const val divider = R.drawable.divider
    const val icPause = R.drawable.ic_pause
    const val icPlay = R.drawable.ic_play
    const val intro_ad_free = R.drawable.intro_ad_free
    const val intro_features = R.drawable.intro_features
    const val intro_finish = R.drawable.intro_finish
    const val intro_mark = R.drawable.intro_mark
    const val intro_share = R.drawable.intro_share
    const val intro_stories = R.drawable.intro_stories
    const val list_divider = R.drawable.list_divider
}

/**
 * Bool resources. Android picks each value from the resource set that matches the device's
 * configuration when it is read, so the same constant can yield different booleans on different
 * devices.
 */
object BoolResources {
    const val isFreeEdition = R.bool.isFreeEdition
    const val isLargeScreen = R.bool.isLargeScreen
    const val showAudioBible = R.bool.showAudioBible
    const val showDailyVerse = R.bool.showDailyVerse
    const val showTopics = R.bool.showTopics
    const val show_ad_free_intro = R.bool.show_ad_free_intro
}

/**
 * Each constant is a color resource id, not a color value. It has to be resolved first, for
 * example with ContextCompat.getColor, before it can be used as a color.
 */
object ColorRes {
    const val highlightSource = R.color.highlightSource
    const val highlightTarget = R.color.highlightTarget
    const val intro_card = R.color.intro_card
    const val intro_controls = R.color.intro_controls
    const val intro_description = R.color.intro_description
    const val intro_title = R.color.intro_title
    const val menuIconTint = R.color.menuIconTint
    const val tab_indicator = R.color.tab_indicator
}

/**
 * sheetSideMargin and sheet_side_margin both read R.dimen.sheet_side_margin. They are the same id,
 * so changing the resource changes both.
 */
object DimenIds {
    const val divider_offset = R.dimen.divider_offset
    const val sheetSideMargin = R.dimen.sheet_side_margin
    const val sheet_side_margin = R.dimen.sheet_side_margin
}

object Menus {
    const val home = R.menu.home
}

/**
 * Animation resources in two directions, forward and backward, each with an in entry and an out
 * entry.
 */
object ReadingAnimations {
    const val inAnimationBackward = R.anim.in_animation_backward
    const val inAnimationForward = R.anim.in_animation_forward
    const val outAnimationBackward = R.anim.out_animation_backward
    const val outAnimationForward = R.anim.out_animation_forward
}

/**
 * dialog_theme is a style id, to pass wherever a dialog's theme is chosen.
 */
object StyleRes {
    const val dialog_theme = R.style.dialog_theme
}

/**
 * Two more drawables, kept apart from DrawableIds under their own object names.
 */
object BackgroundRes {
    const val intro_background = R.drawable.intro_background
}

object Icons {
    const val bookmark = R.drawable.bookmark
}

/*
 * Keeps the signed-in and temporary sessions, device UUID, theme and ordered categories in memory,
 * loading them from shared preferences and a category repository at construction. Each save or
 * clear method updates the field first and writes the preference only when a non-null Context is
 * given. activeSession chooses between the two sessions. Construction needs AppController.instance
 * to be set, since init dereferences it with !!.
 */
package app.news

import android.content.Context
import android.text.TextUtils
import com.TortaRen.ChinaAlbanianNews.AppController
import app.db.dao.CategoryRepository
import com.TortaRen.ChinaAlbanianNews.model.CategoryItem
import com.TortaRen.ChinaAlbanianNews.model.TempUserModel
import com.TortaRen.ChinaAlbanianNews.util.CacheManager
import com.TortaRen.ChinaAlbanianNews.util.DeviceUtil
import com.TortaRen.ChinaAlbanianNews.util.SharedPrefsHelper
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class UserSettings {

    val storage: CacheManager
    var nickname: String = ""
    var realName: String = ""
    var session: String = ""
    var username: String = ""
    var avatar: String = ""
    var localAvatar: String = ""

    var screenWidth: Int = 1080
    var screenHeight: Int = 1920

    var date: String = ""
    var uuid: String = ""

    var theme: String = "default"

    var tempSession: String = ""
    var tempUsername: String = ""

    /**
     * The 11 and 12 starting values never survive construction, because init replaces them with
     * the stored value or the defaults 1 and 2.
     */
    var voiceId = 11

    var recommendId = 12

    var testMode = false

    private val categoryRepository: CategoryRepository

    /**
     * Falls back to the temporary session whenever session is empty; after clearLogin it returns
     * tempSession, which clearLogin leaves in place.
     */
    val activeSession: String
        get() = if (TextUtils.isEmpty(session)) tempSession else session


    val hasTempSession: Boolean
        get() = !TextUtils.isEmpty(tempSession)

    fun hasSession(): Boolean = !TextUtils.isEmpty(session)

    var categoryItems: ArrayList<CategoryItem> = ArrayList()
    var sortedCategories: ArrayList<CategoryItem> = ArrayList()

    var red = false

    val isGreyTheme: Boolean
        get() = this.theme == "grey"


    init {
        storage = CacheManager.get(AppController.instance!!)
        SharedPrefsHelper.instance.getString(AppController.instance,"session")?.let { session = it }
        SharedPrefsHelper.instance.getString(AppController.instance,"username")?.let { username = it }
        SharedPrefsHelper.instance.getString(AppController.instance,"avatar")?.let { avatar = it }
        SharedPrefsHelper.instance.getString(AppController.instance,"local_avatar")?.let { localAvatar = it }
        red = SharedPrefsHelper.instance.getBoolean(AppController.instance,"isRed",false)
        SharedPrefsHelper.instance.getString(AppController.instance,"tempSession")?.let { tempSession = it }
        SharedPrefsHelper.instance.getString(AppController.instance,"tempUsername")?.let { tempUsername = it }
        // date is captured once as an eight-digit year-month-day string and is not refreshed if
        // the object outlives that day.
        date = SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(Date())
        voiceId = SharedPrefsHelper.instance.getIntWithDefault(AppController.instance!!,"voiceId", 1)
        recommendId = SharedPrefsHelper.instance.getIntWithDefault(AppController.instance!!,"recommendId", 2)
        testMode = SharedPrefsHelper.instance.getBoolean(AppController.instance,"testMode",false)


        //初始化设备UUID，手机内存被清空后，该值会变化
        SharedPrefsHelper.instance.getString(AppController.instance,"UUID")?.let { uuid = it }
        // A UUID is generated and stored only when none is found, so later constructions reuse the
        // same value.
        if (TextUtils.isEmpty(uuid)) {
            uuid = DeviceUtil.generateUuid()
            SharedPrefsHelper.instance.putString(AppController.instance,"UUID",uuid)
        }

        categoryRepository = CategoryRepository()
        sortedCategories = categoryRepository.findAll() as ArrayList<CategoryItem>

        // The theme is read last, and the "default" starting value stays if the key is absent.
        SharedPrefsHelper.instance.getString(AppController.instance,"theme")?.let { theme = it }

    }


    /**
     * localAvatar changes even when context is null, but then the preference keeps the old path,
     * which init restores next time.
     */
    fun saveLocalAvatar(context: Context?, imagePath: String) {
        context?.let {
            SharedPrefsHelper.instance.putString(context,"local_avatar",imagePath)
        }
        localAvatar = imagePath
    }

    /**
     * Signing in also resets the local avatar path to empty.
     */
    fun saveLogin(context: Context?, session: String, username: String, avatar: String) {
        this.username = username
        this.session = session
        this.avatar = avatar
        context?.let {
            SharedPrefsHelper.instance.putString(context,"username",username)
            SharedPrefsHelper.instance.putString(context,"session",session)
            SharedPrefsHelper.instance.putString(context,"avatar",avatar)
        }
        saveLocalAvatar(context, "")
    }

    /**
     * Stores empty strings rather than removing the keys, so init reads them back as empty and
     * hasSession() returns false.
     */
    fun clearLogin(context: Context?) {
        this.session = ""
        this.username = ""
        this.avatar = ""
        context?.let {
            SharedPrefsHelper.instance.putString(context,"username","")
            SharedPrefsHelper.instance.putString(context,"session","")
            SharedPrefsHelper.instance.putString(context,"avatar","")
        }
        saveLocalAvatar(context, "")
    }

    /**
     * Only the temporary pair changes, and a non-empty signed-in session still takes priority in
     * activeSession.
     */
    fun saveTempUser(context: Context?, model: TempUserModel) {
        tempUsername = model.username
        tempSession = model.session
        context?.let {
            SharedPrefsHelper.instance.putString(context,"tempUsername", model.username)
            SharedPrefsHelper.instance.putString(context,"tempSession", model.session)
        }
    }

    /**
     * The argument must be an ArrayList for the cast, and it becomes sortedCategories itself. Each
     * item's orders is set to its index, so a three-item list gets 0, 1 and 2, before the list
     * replaces the repository contents.
     */
    fun updateCategories(categories: MutableList<CategoryItem>) {
        sortedCategories = categories as ArrayList<CategoryItem>
        for(i in categories.indices){
            categories[i].orders = i
        }
        categoryRepository.replaceAll(categories)
    }

    /**
     * Unlike the other setters, this one always persists through AppController.instance and needs
     * no Context; isGreyTheme turns true only for "grey".
     */
    fun applyTheme(newTheme: String) {
        this.theme = newTheme
        SharedPrefsHelper.instance.putString(AppController.instance!!,"theme", newTheme)

    }
}

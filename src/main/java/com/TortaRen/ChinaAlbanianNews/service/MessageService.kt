/*
 * Handles Firebase Cloud Messaging pushes. The data payload becomes a ContentItem saved in
 * UserSettings storage, and the notification payload is shown as a system notification that opens
 * MainActivity. onMessageReceived gathers the item, navPos and an image URI. showNotification then
 * builds the tap intent and either posts at once or hands the builder to a Glide target, which
 * adds the picture and posts when the bitmap arrives.
 */
package com.TortaRen.ChinaAlbanianNews.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.core.app.NotificationCompat
import app.news.UserSettings
import com.TortaRen.ChinaAlbanianNews.AppController
import com.TortaRen.ChinaAlbanianNews.MainActivity
import com.TortaRen.ChinaAlbanianNews.R
import com.TortaRen.ChinaAlbanianNews.model.ContentItem
import com.TortaRen.ChinaAlbanianNews.util.BitmapUtil
import com.bumptech.glide.Glide
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import org.koin.android.ext.android.getKoin

class MessageService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        super.onNewToken(token)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        // Check if message contains a data payload.
        var navPos = 0
        var contentItem: ContentItem? = null
        // Set from the "pic" field only when "id" is present.
        var pic: String? = ""

        if (remoteMessage.data.isNotEmpty()) {
            val data = remoteMessage.data
            // A ContentItem exists only when "type" is present; without it the later ?.
            // assignments are skipped. A non-numeric type makes toInt throw, and nothing here
            // catches it.
            data["type"]?.let {
                contentItem = ContentItem()
                contentItem!!.type = it.toInt()
            }

            // A non-numeric laneId is logged and navPos stays 0.
            data["laneId"]?.let {
                try {
                    navPos = it.toInt()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // The remaining fields are read only when "id" is present. The item is stored under
            // "notificationNewsItem" even when it is still null because "type" was missing.
            data["id"]?.let {
                val id = it.toInt()
                contentItem?.id = id
                pic = data["pic"]
                pic?.let {
                    contentItem?.pic = it
                }

                data["date"]?.let {
                    contentItem?.date = it
                }

                data["url"]?.let {
                    contentItem?.url = it
                }

                data["title"]?.let {
                    contentItem?.title = it
                }

                data["startTime"]?.let {
                    contentItem?.startTime = it
                }

                getKoin().get<UserSettings>().storage.put("notificationNewsItem", contentItem)
            }
        }

        // Only messages with a notification payload are shown; data-only messages are just stored.
        // The notification's own imageUrl overrides "pic". A missing title or body becomes the
        // text "null" through toString.
        remoteMessage.notification?.let { notification ->
            var imageUri = Uri.EMPTY
            pic?.let {
                Uri.parse(it)?.let {
                    imageUri = it
                }
            }
            notification.imageUrl?.let {
                imageUri = it
            }
            showNotification(
                notification.title.toString(),
                notification.body.toString(),
                imageUri,
                contentItem,
                navPos
            )
        }
    }

    /**
     * The PendingIntent always uses request code 0 with FLAG_UPDATE_CURRENT, so tapping an older
     * notification delivers the extras of the latest one. FLAG_ONE_SHOT lets it fire once.
     */
    private fun showNotification(
        title: String,
        message: String,
        picUri: Uri,
        contentItem: ContentItem?,
        navPos: Int
    ) {
        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        contentItem?.let {
            val args = Bundle().apply {
                putSerializable("content", it)
            }
            intent.putExtras(args)
        }
        intent.putExtra("navPos", navPos)
        intent.putExtra("title", title)
        // pendingIntent
        val pendingIntent =
            PendingIntent.getActivity(
                this, 0,
                intent,
                PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

        // The app name serves as the channel id. The channel is created before each post on
        // Android O and later, and repeating the call with the same id does not add a second
        // channel.
        val channelId = getString(R.string.app_name)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        // notification

        val builder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(title)
            .setContentText(message)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setContentIntent(pendingIntent)

        // With an image, posting waits for Glide's asynchronous load, and NotificationImageTarget
        // does the post.
        if (picUri != Uri.EMPTY) {
            Glide.with(AppController.instance).asBitmap()
                .load(picUri).into(NotificationImageTarget(builder, this, channelId))
        } else {
            // NotificationManager
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // For Android Oreo and above
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(
                    NotificationChannel(
                        channelId, "ejani", NotificationManager.IMPORTANCE_DEFAULT
                    )
                )
            }

            // Show the notification
            notificationManager.notify(NOTIFICATION_ID, builder.build())
        }
    }

    /**
     * Holds the partly built notification until Glide delivers the bitmap. It then adds the bitmap
     * as a big picture, resized by BitmapUtil.scale, and posts it on the same channel.
     */
    class NotificationImageTarget(
        private val builder: NotificationCompat.Builder,
        private val service: MessageService,
        private val channelId: String
    ) :
        SimpleTarget<Bitmap>() {

        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            val bigPicture = BitmapUtil.scale(resource, 400)
            builder.setStyle(NotificationCompat.BigPictureStyle().bigPicture(bigPicture))

            val notificationManager =
                service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // For Android Oreo and above
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(
                    NotificationChannel(
                        channelId, "ejani", NotificationManager.IMPORTANCE_DEFAULT
                    )
                )
            }

            // Show the notification
            notificationManager.notify(NOTIFICATION_ID, builder.build())
        }
    }

    companion object {
        /**
         * Both post paths use this id, so a new push replaces the notification this service
         * already shows.
         */
        const val NOTIFICATION_ID = 0
    }
}

/*
 * Maps news, program and schedule records into PlayModel objects for playback and turns live
 * models into CategoryItem entries. Each list method builds a new list in input order. Only
 * fromProgramItems drops elements, and only the content mappings carry favourite state.
 */
package com.TortaRen.ChinaAlbanianNews.util

import android.text.TextUtils

import cn.tortaren.www.frence.model.ProgramItem

import app.news.PlayModel
import com.TortaRen.ChinaAlbanianNews.model.CategoryItem
import com.TortaRen.ChinaAlbanianNews.model.ContentItem
import com.TortaRen.ChinaAlbanianNews.model.LiveModel
import com.TortaRen.ChinaAlbanianNews.model.ScheduleItem

object ModelConverter {

    /**
     * Each element gets the same field mapping as fromContentItem, and an empty list gives an
     * empty list.
     */
    fun fromContentItems(list: List<ContentItem>): ArrayList<PlayModel> {
        val models = arrayListOf<PlayModel>()
        list.forEach {
            val model = PlayModel()
            model.title = it.showTitle()
            model.id = it.id
            model.albumPic = it.pic
            model.date = it.date
            model.url = it.url
            // A favoriteId of 0 means not a favourite, so 12 gives true and 0 gives false.
            model.favorite = it.favoriteId != 0
            model.favoriteId = it.favoriteId
            models.add(model)
        }
        return models
    }

    fun fromContentItem(item: ContentItem): PlayModel {
        val model = PlayModel()
        model.title = item.showTitle()
        model.id = item.id
        model.albumPic = item.pic
        model.date = item.date
        model.url = item.url
        model.favorite = item.favoriteId != 0
        model.favoriteId = item.favoriteId
        return model
    }

    fun toCategoryItems(list: List<LiveModel>): List<CategoryItem> {
        val category = arrayListOf<CategoryItem>()
        list.forEach {
            val item = CategoryItem()
            item.id = it.id
            item.mediaUrl = it.mediaUrl
            item.name = it.title
            // Every category built here carries type -1, whatever the source model holds.
            item.type = -1
            category.add(item)
        }
        return category
    }

    fun fromProgramItem(item: ProgramItem): PlayModel {
        val model = PlayModel()
        model.title = item.title
        model.id = item.id
        model.albumPic = item.pic
        // When content is empty the time text doubles as the info line.
        model.info = if(TextUtils.isEmpty(item.content)) {
            item.time
        } else {
            item.content
        }
        model.date = item.time
        model.url = item.mediaUrl
        return model
    }

    fun fromProgramItems(list: List<ProgramItem>): ArrayList<PlayModel> {
        val models = arrayListOf<PlayModel>()
        list.forEach {
            // Items without a media URL are skipped. Three programs with the middle one lacking a
            // URL yield two models, so positions no longer match the input.
            if (!TextUtils.isEmpty(it.mediaUrl)) {
                val model = PlayModel()
                model.title = it.title
                model.id = it.id
                model.albumPic = it.pic
                model.info = if(TextUtils.isEmpty(it.content)) {
                    it.time
                } else {
                    it.content
                }
                model.date = it.time
                model.url = it.mediaUrl
                models.add(model)
            }
        }
        return models
    }

    fun fromScheduleItems(list: List<ScheduleItem>): ArrayList<PlayModel> {
        val models = arrayListOf<PlayModel>()
        list.forEach {
            // No id is copied, so each model keeps PlayModel's default id. Info is the raw content
            // with no fallback.
            val model = PlayModel()
            model.title = it.title
            model.albumPic = it.pic
            model.info = it.content
            model.date = it.time
            model.url = it.mediaUrl
            models.add(model)
        }
        return models
    }

}

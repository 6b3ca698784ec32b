/*
 * Turns an HTML product description into a list of text, image and video blocks in document order,
 * then draws them top to bottom in a full-width column. descriptionBlocks scans the HTML for img,
 * video and source tags. It converts the HTML between tags to plain text and turns each tag's src
 * into a media block. ProductDescription parses once per html string and draws each block with
 * Text, an AsyncImage sized to the picture's own proportions, or an embedded VideoView.
 */
package com.torlarix.android.ui

import android.net.Uri
import android.text.Html
import android.widget.MediaController
import android.widget.VideoView
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import coil.compose.AsyncImage
import kotlin.text.Regex
import kotlin.text.RegexOption

/**
 * The three kinds of block are data classes, so two VideoBlocks with the same url compare equal;
 * descriptionBlocks relies on this to drop repeated videos.
 */
private sealed interface DescriptionBlock {
    data class TextBlock(val text: String) : DescriptionBlock
    data class ImageBlock(val url: String) : DescriptionBlock
    data class VideoBlock(val url: String) : DescriptionBlock
}

/**
 * Matches only opening tags, so </video> is never matched; the \b keeps a tag such as <images from
 * counting as <img.
 */
private val mediaTag = Regex("<(img|video|source)\\b[^>]*>", RegexOption.IGNORE_CASE)
/**
 * Group 1 captures the opening quote and \1 requires the same closing quote, so src='a"b' yields
 * a"b in group 2.
 */
private val quotedSrc = Regex("\\bsrc\\s*=\\s*(['\"])(.*?)\\1", RegexOption.IGNORE_CASE)
private val unquotedSrc = Regex("\\bsrc\\s*=\\s*([^\\s>]+)", RegexOption.IGNORE_CASE)

/** 渲染富文本商品介绍：保留文字、图片和视频。 */
@Composable
fun ProductDescription(html: String?) {
    // Null, empty or whitespace-only input shows a placeholder and skips parsing.
    if (html.isNullOrBlank()) {
        Text("暂无商品介绍", Modifier.fillMaxWidth())
        return
    }
    // Keyed on html, so recompositions with the same string reuse the parsed list.
    val blocks = remember(html) { descriptionBlocks(html) }
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        blocks.forEach { block ->
            when (block) {
                is DescriptionBlock.TextBlock -> Text(
                    text = block.text,
                    modifier = Modifier.padding(vertical = 4.dp),
                    fontSize = 22.sp,
                )
                is DescriptionBlock.ImageBlock -> DescriptionImage(block.url)
                is DescriptionBlock.VideoBlock -> DescriptionVideo(block.url)
            }
        }
    }
}

@Composable
private fun DescriptionImage(url: String) {
    // Starts square until the image loads; a new url resets it to 1.
    var aspectRatio by remember(url) { mutableFloatStateOf(1f) }
    AsyncImage(
        model = url,
        contentDescription = "商品介绍图片",
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(aspectRatio),
        onSuccess = { state ->
            val size = state.painter.intrinsicSize
            if (size.width > 0f && size.height > 0f) {
                // An 800×400 image gives 2.0, so the height becomes half the width; unknown or
                // zero sizes fail the check and keep the last ratio.
                aspectRatio = size.width / size.height
            }
        },
        contentScale = ContentScale.FillWidth,
    )
}

@Composable
private fun DescriptionVideo(url: String) {
    // Keyed on url, so a block at the same position with another video builds its own view.
    key(url) { AndroidView(
        modifier = Modifier.fillMaxWidth().height(230.dp),
        factory = { context ->
            VideoView(context).apply {
                val controller = MediaController(context)
                // Anchors the playback controls to this view.
                controller.setAnchorView(this)
                setMediaController(controller)
                setVideoURI(Uri.parse(url))
                // Once prepared, it seeks to 1 ms so the view shows a frame; it does not start
                // playback.
                setOnPreparedListener { seekTo(1) }
            }
        },
    ) }
}

/**
 * cursor is the index just past the last consumed tag. For "a<img src=x>b" this gives Text("a"),
 * Image("x"), Text("b").
 */
private fun descriptionBlocks(html: String): List<DescriptionBlock> {
    val blocks = mutableListOf<DescriptionBlock>()
    var cursor = 0
    mediaTag.findAll(html).forEach { match ->
        addTextBlock(blocks, html.substring(cursor, match.range.first))
        val tag = match.value
        // The quoted form is tried first; if neither pattern matches, raw is empty and the tag
        // adds no block.
        val raw = quotedSrc.find(tag)?.groupValues?.get(2)
            ?: unquotedSrc.find(tag)?.groupValues?.get(1).orEmpty()
        // Decodes entities such as &amp; inside the URL.
        val url = Html.fromHtml(raw, Html.FROM_HTML_MODE_LEGACY).toString().trim()
        if (url.isNotBlank()) {
            // Every tag other than img, meaning video or source, becomes a video block.
            if (tag.startsWith("<img", ignoreCase = true)) {
                blocks.add(DescriptionBlock.ImageBlock(url))
            } else if (blocks.lastOrNull() != DescriptionBlock.VideoBlock(url)) {
                blocks.add(DescriptionBlock.VideoBlock(url))
            }
        }
        cursor = match.range.last + 1
    }
    addTextBlock(blocks, html.substring(cursor))
    // If no block was produced, the whole html becomes one untrimmed text block, so the column
    // always has at least one entry.
    return blocks.ifEmpty { listOf(DescriptionBlock.TextBlock(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString())) }
}

private fun addTextBlock(blocks: MutableList<DescriptionBlock>, html: String) {
    // Trimming before the blank check drops the whitespace and line breaks that sit between tags.
    val text = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString().trim()
    if (text.isNotBlank()) blocks.add(DescriptionBlock.TextBlock(text))
}

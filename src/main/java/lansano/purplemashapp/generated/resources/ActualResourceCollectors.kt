/*
 * Exposes lazily built maps from resource name to resource on Res, one per resource kind. Only the
 * drawable map gets entries, which the drawable collector adds to a fresh mutable map; the string,
 * string array, plural and font maps are always empty.
 */
package lansano.purplemashapp.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

@ExperimentalResourceApi
@Suppress("RedundantVisibilityModifier")
public val Res.allDrawableResources: Map<String, DrawableResource> by lazy {
    // Built once, on first read. The collector adds each drawable under its plain name, so this
    // map holds compose_multiplatform.
    mutableMapOf<String, DrawableResource>().apply { _collectCommonMainDrawable0Resources(this) } 
}

@ExperimentalResourceApi
@Suppress("RedundantVisibilityModifier")
public val Res.allStringResources: Map<String, StringResource> by lazy {
    mutableMapOf<String, StringResource>().apply {  } 
}

@ExperimentalResourceApi
@Suppress("RedundantVisibilityModifier")
public val Res.allStringArrayResources: Map<String, StringArrayResource> by lazy {
    mutableMapOf<String, StringArrayResource>().apply {  } 
}

@ExperimentalResourceApi
@Suppress("RedundantVisibilityModifier")
public val Res.allPluralStringResources: Map<String, PluralStringResource> by lazy {
    mutableMapOf<String, PluralStringResource>().apply {  } 
}

@ExperimentalResourceApi
@Suppress("RedundantVisibilityModifier")
public val Res.allFontResources: Map<String, FontResource> by lazy {
    mutableMapOf<String, FontResource>().apply {  } 
}

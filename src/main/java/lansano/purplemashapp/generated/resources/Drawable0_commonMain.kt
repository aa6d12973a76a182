/*
 * Defines the compose_multiplatform drawable. The init function builds it, the collector registers
 * it in a map, and the Res.drawable accessor returns the same cached instance.
 */
package lansano.purplemashapp.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem

@InternalResourceApi
internal fun _collectCommonMainDrawable0Resources(map: MutableMap<String, DrawableResource>) {
  // The key matches the accessor name, so looking up compose_multiplatform in allDrawableResources
  // finds this entry.
  map.put("compose_multiplatform", CommonMainDrawable0.compose_multiplatform)
}

public val Res.drawable.compose_multiplatform: DrawableResource
  get() = CommonMainDrawable0.compose_multiplatform

@InternalResourceApi
internal fun init_compose_multiplatform(): DrawableResource = DrawableResource(
  "drawable:compose_multiplatform",
    setOf(
      ResourceItem(emptySet(), "composeResources/lansano.purplemashapp.generated.resources/drawable/compose-multiplatform.xml", -1, -1),
    )
)

/*
 * Holds the drawable resource, which init_compose_multiplatform creates on first read and every
 * later read reuses.
 */
package lansano.purplemashapp.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi

@OptIn(InternalResourceApi::class)
internal object CommonMainDrawable0 {
  public val compose_multiplatform: DrawableResource by 
      lazy { init_compose_multiplatform() }
}

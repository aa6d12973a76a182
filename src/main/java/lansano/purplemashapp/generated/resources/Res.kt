/*
 * Root object for the generated resources. Its nested objects anchor per-kind extension accessors.
 * Its two helpers prefix a relative path with this module's composeResources directory before
 * reading the bytes or building a URI.
 */
package lansano.purplemashapp.generated.resources

import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

@OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)
public object Res {
  public object drawable

  public object string

  public object plurals

  public object array

  public object font

  @ExperimentalResourceApi
  public suspend fun readBytes(path: String): ByteArray = readResourceBytes("composeResources/lansano.purplemashapp.generated.resources/$path")

  @ExperimentalResourceApi
  public fun getUri(path: String): String = getResourceUri("composeResources/lansano.purplemashapp.generated.resources/$path")
}

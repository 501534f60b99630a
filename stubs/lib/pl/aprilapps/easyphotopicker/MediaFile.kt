// Stand-in for EasyImage's MediaFile (pl.aprilapps.easyphotopicker, not served by any registry):
// one picked photo or video, as a file of the app's own.
package pl.aprilapps.easyphotopicker

import java.io.File

class MediaFile(val file: File)

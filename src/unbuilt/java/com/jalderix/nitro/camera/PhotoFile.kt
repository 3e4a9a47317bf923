package com.jalderix.nitro.camera

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

/**
 * Represents a captured photo file.
 * @param filePath The path to the saved photo file
 * @param width The width of the photo
 * @param height The height of the photo
 * @param orientation The orientation of the photo
 * @param isMirrored Whether the photo is mirrored
 * @param timestamp The timestamp when the photo was captured
 * @param isRawPhoto Whether the photo is a raw photo
 * @param containerFormat The container format of the photo.
 */
@DoNotStrip
@Keep
data class PhotoFile(
  /**
   * The path to the saved photo file
   */
  @DoNotStrip
  val filePath: String,
  /**
   * The width of the photo
   */
  @DoNotStrip
  val width: Double,
  /**
   * The height of the photo
   */
  @DoNotStrip
  val height: Double,
  /**
   * The orientation of the photo
   */
  @DoNotStrip
  val orientation: CameraOrientation,
  /**
   * Whether the photo is mirrored
   */
  @DoNotStrip
  val isMirrored: Boolean,
  /**
   * The timestamp when the photo was captured
   */
  @DoNotStrip
  val timestamp: Double,
  /**
   * Whether the photo is a raw photo
   */
  @DoNotStrip
  val isRawPhoto: Boolean,
  /**
   * The container format of the photo.
   */
  @DoNotStrip
  val containerFormat: PhotoContainerFormat
) {
  /**
   * deepEquals on boxed Doubles uses Double.equals, so two NaN widths count as equal, while 0.0
   * and -0.0 timestamps do not.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is PhotoFile) return false
    return Objects.deepEquals(this.filePath, other.filePath) &&
      Objects.deepEquals(this.width, other.width) &&
      Objects.deepEquals(this.height, other.height) &&
      Objects.deepEquals(this.orientation, other.orientation) &&
      Objects.deepEquals(this.isMirrored, other.isMirrored) &&
      Objects.deepEquals(this.timestamp, other.timestamp) &&
      Objects.deepEquals(this.isRawPhoto, other.isRawPhoto) &&
      Objects.deepEquals(this.containerFormat, other.containerFormat)
  }

  override fun hashCode(): Int {
    // Hashes the same eight fields in the same order as equals, so equal instances always share a
    // hash code.
    return arrayOf<Any?>(filePath, width, height, orientation, isMirrored, timestamp, isRawPhoto, containerFormat).contentDeepHashCode()
  }

  companion object {
    /**
     * Creates a PhotoFile from native code.
     */
    @DoNotStrip
    @Keep
    @JvmStatic
    private fun fromCpp(filePath: String, width: Double, height: Double, orientation: CameraOrientation, isMirrored: Boolean, timestamp: Double, isRawPhoto: Boolean, containerFormat: PhotoContainerFormat): PhotoFile {
      return PhotoFile(filePath, width, height, orientation, isMirrored, timestamp, isRawPhoto, containerFormat)
    }
  }
}

package velrato.android.virtuagym.presentation.widget.headerimageview

/** The width to height ratio of a header image. */
enum class DimensionRatio(val width: Int, val height: Int) {
    /**
     * Height is width × 3 / 4, so a 1080px-wide header is 810px tall.
     */
    FOUR_BY_THREE(4, 3),
    ONE_BY_ONE(1, 1)
}

/*
 * Serves fixed lists of collage layouts, grouped by how many cells they hold. The lists live in
 * the companion object, so all instances share the same layout objects. These objects are created
 * once, when the companion is first initialised. getFilterGroup maps a cell count to its group. It
 * reads the bounds from the count of the first layout in the first and last groups, then subtracts
 * a fixed 2 to get the list index. The lookup therefore relies on group k holding layouts of count
 * k + 2, with no gaps. Reordering or dropping a group would return the wrong layouts or index past
 * the list.
 */
package app.story.collage.create

import app.collage.layout.pair.PairLayoutFive
import app.collage.layout.pair.PairLayoutFour
import app.collage.layout.pair.PairLayoutOne
import app.collage.layout.pair.PairLayoutSix
import app.collage.layout.pair.PairLayoutThree
import app.collage.layout.pair.PairLayoutTwo
import app.collage.layout.triple.TripleLayoutEight
import app.collage.layout.triple.TripleLayoutFive
import app.collage.layout.triple.TripleLayoutFour
import app.collage.layout.triple.TripleLayoutOne
import app.collage.layout.triple.TripleLayoutSix
import app.collage.layout.triple.TripleLayoutThree
import app.collage.layout.triple.TripleLayoutTwo
import app.mosaic.preset.BannerTopMosaic
import app.mosaic.preset.CenterCrossMosaic
import app.mosaic.preset.ClassicTenMosaic
import app.mosaic.preset.ColumnSplitMosaic
import app.mosaic.preset.FourByTwoMosaic
import app.mosaic.preset.HeaderMosaic
import app.mosaic.preset.SideColumnMosaic
import app.mosaic.preset.StaircaseMosaic
import app.mosaic.preset.TallLeftMosaic
import app.mosaic.preset.ThreeByThreeMosaic
import app.mosaic.preset.ThreeRowMosaic
import app.mosaic.preset.TopHeavyMosaic
import app.mosaic.preset.TwoByFourMosaic
import app.mosaic.preset.WideCornerMosaic
import app.tiles.ShapeLayout
import app.tiles.layouts.FivePartShapeA
import app.tiles.layouts.FivePartShapeB
import app.tiles.layouts.FivePartShapeC
import app.tiles.layouts.FivePartShapeD
import app.tiles.layouts.FivePartShapeE
import app.tiles.layouts.FivePartShapeF
import app.tiles.layouts.FivePartShapeI
import app.tiles.layouts.QuadLeftLayout
import app.tiles.layouts.QuadSkewAltLayout
import app.tiles.layouts.QuadSkewLayout
import app.tiles.layouts.QuadSmallLayout
import app.tiles.layouts.QuadSplitLayout
import app.tiles.layouts.QuadTallLayout
import app.tiles.layouts.QuadWideLayout
import app.tiles.layouts.SevenCompactAltLayout
import app.tiles.layouts.SevenCompactLayout
import app.tiles.layouts.SevenGridLayout
import app.tiles.layouts.SevenMixedLayout
import app.tiles.layouts.SevenTallLayout
import app.tiles.layouts.SevenTightLayout
import app.tiles.layouts.SevenWideLayout
import app.tiles.layouts.SixPartShapeE
import app.tiles.layouts.SixPartShapeF
import app.tiles.layouts.SixPartShapeG
import app.tiles.layouts.SixPartShapeH
import app.tiles.layouts.SixPartShapeI
import app.tiles.layouts.SixPartShapeJ
import app.tiles.layouts.SixWideLayout

class FilterRepositoryImpl : FilterRepository {

    // one group per cell count, the first group holding two-cell layouts
    fun getFilterGroup(index: Int): List<ShapeLayout>? {
        // Both bounds are inclusive. If the first group's count is 2, index 5 returns
        // filterGroups[3], while index 1 or any count above the last group's returns null.
        return if (index >= filterGroups.first().first().count &&
            index <= filterGroups.last().first().count
        ) filterGroups[index - 2] else null
    }

    /**
     * Holds one shared instance of each layout, so any state those objects carry is seen by every
     * caller.
     */
    companion object {
        /**
         * Each inner list must stay non-empty, because getFilterGroup reads first() of the first
         * and last groups. The first entry of each group also sets the bounds, so it must have
         * that group's count.
         */
        val filterGroups: List<List<ShapeLayout>> = listOf(
            listOf(PairLayoutSix(), PairLayoutOne(), PairLayoutTwo(), PairLayoutThree(), PairLayoutFour(), PairLayoutFive()),
            listOf(TripleLayoutEight(), TripleLayoutOne(), TripleLayoutTwo(), TripleLayoutThree(), TripleLayoutFour(), TripleLayoutFive(), TripleLayoutSix()),
            listOf(QuadSmallLayout(), QuadSplitLayout(), QuadLeftLayout(), QuadWideLayout(), QuadTallLayout(), QuadSkewLayout(), QuadSkewAltLayout()),
            listOf(FivePartShapeI(), FivePartShapeA(), FivePartShapeB(), FivePartShapeC(), FivePartShapeD(), FivePartShapeE(), FivePartShapeF()),
            listOf(SixWideLayout(), SixPartShapeE(), SixPartShapeF(), SixPartShapeG(), SixPartShapeH(), SixPartShapeI(), SixPartShapeJ()),
            listOf(SevenWideLayout(), SevenGridLayout(), SevenCompactLayout(), SevenTightLayout(), SevenCompactAltLayout(), SevenTallLayout(), SevenMixedLayout()),
            listOf(FourByTwoMosaic(), TwoByFourMosaic(), ClassicTenMosaic(), TopHeavyMosaic(), SideColumnMosaic(), WideCornerMosaic(), TallLeftMosaic()),
            listOf(ThreeByThreeMosaic(), BannerTopMosaic(), ColumnSplitMosaic(), ThreeRowMosaic(), HeaderMosaic(), StaircaseMosaic(), CenterCrossMosaic())
        )
    }
}

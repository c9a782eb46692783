/*
 * Computes where each tile goes when one to nine square tiles are laid out in a square puzzle
 * container. The caller gets the tile size as a fraction of the container width from size, then
 * calls offset once per tile with that fraction to get the tile's top-left corner. Tiles sit in
 * two columns for up to four tiles and in three columns above that. A short top row is centred
 * horizontally, and layouts with fewer filled rows are centred vertically.
 */
package com.galdeza.ichat.wiget;

public class PuzzleLayout {

    public static final String TAG = PuzzleLayout.class.getSimpleName();

    /**
     * Width fractions for the two-column and three-column grids. With MSPACINGRATIO 0.02 each
     * fills the width exactly: 2 × 0.47 + 3 × 0.02 = 1.0 and 3 × 0.30667 + 4 × 0.02 = 1.0.
     */
    private static final float[] sizes = new float[] {0.47f, 0.30666666666666667f};

    /**
     * Gap between tiles and between a tile and the container edge, as a fraction of the container
     * width.
     */
    public static final float MSPACINGRATIO = 0.02f;

    /**
     * Largest tile count that offset has a layout for: cases 1 to 9.
     */
    public static int max() {
        return 9;
    }

    /**
     * Counts up to 4 use the two-column fraction and counts of 5 or more use the three-column one.
     * For example, size(5) returns 0.30667.
     */
    public static float size(int count) {
        return sizes[count > 4 ? 1 : 0];
    }

    /**
     * Returns {x, y} in the same units as containerWidth. Each slot is column × size + (column +
     * 1) × spacing. For example, with count 4, width 100 and ratio 0.47, size is 47 and spacing is
     * 2. Position 3 is column 1, row 1, so it gets x = y = 47 + 4 = 51 and its right edge falls at
     * 98.
     */
    public static float[] offset(int count, int currentPosition, float containerWidth, float sizeRatio) {
        float[] offset;
        float size = containerWidth * sizeRatio;
        float spacing = containerWidth * MSPACINGRATIO;
        switch (count) {
            // A single tile is centred on both axes.
            case 1:
                offset = new float[] {
                        (containerWidth - size) / 2, (containerWidth - size) / 2
                };
                break;
            case 2:
                offset = new float[] {
                        (currentPosition % 2) * size + (currentPosition % 2 + 1) * spacing,
                        (containerWidth - size) / 2
                };
                break;
            case 3:
                // Position 0 is centred in the top row at y = spacing. Positions 1 and 2 shift to
                // grid slots 2 and 3, which fill the second row.
                if (currentPosition > 0) {
                    int i = currentPosition + 1;
                    offset = new float[] {
                            (i % 2) * size + (i % 2 + 1) * spacing,
                            (i / 2) * size + (i / 2 + 1) * spacing
                    };
                } else {
                    offset = new float[] {
                            containerWidth / 2 - size / 2, spacing
                    };
                }
                break;
            case 4:
                offset = new float[] {
                        (currentPosition % 2) * size + (currentPosition % 2 + 1) * spacing,
                        (currentPosition / 2) * size + (currentPosition / 2 + 1) * spacing
                };
                break;
            case 5:
                // Positions 0 and 1 form a centred pair starting at W/2 − spacing/2 − size.
                // Positions 2 to 4 fill columns 0 to 2 of the next row. Both rows are shifted so
                // that the block is vertically centred.
                if (currentPosition > 1) {
                    offset = new float[] {
                            ((currentPosition + 1) % 3) * size + ((currentPosition + 1) % 3 + 1) * spacing,
                            containerWidth / 2 - spacing / 2 - size + ((currentPosition + 1) / 3) * (spacing + size)
                    };
                } else {
                    offset = new float[] {
                            (containerWidth / 2 - spacing / 2 - size) + currentPosition * (spacing + size),
                            (containerWidth / 2 - spacing / 2 - size) + (currentPosition / 3) * (spacing + size)
                    };
                }
                break;
            case 6:
                offset = new float[] {
                        (currentPosition % 3) * size + ((currentPosition % 3) + 1) * spacing,
                        (containerWidth / 2 - spacing / 2 - size) + (currentPosition / 3) * (spacing + size)
                };
                break;
            case 7:
                // Position 0 sits alone, centred in the top row. Positions 1 to 6 shift by 2 into
                // slots 3 to 8, which are rows 1 and 2 of a 3 × 3 grid.
                if (currentPosition > 0) {
                    offset = new float[] {
                            ((currentPosition + 2) % 3) * size + ((currentPosition + 2) % 3 + 1) * spacing,
                            ((currentPosition + 2) / 3) * size + ((currentPosition + 2) / 3 + 1) * spacing
                    };
                } else {
                    offset = new float[] {
                            (containerWidth - size) / 2,
                            (currentPosition / 3) * size + (currentPosition / 3 + 1) * spacing
                    };
                }
                break;
            case 8:
                // Positions 0 and 1 are a centred pair in row 0. Positions 2 to 7 shift by 1 into
                // slots 3 to 8 of the 3 × 3 grid.
                if (currentPosition > 1) {
                    offset = new float[] {
                            ((currentPosition + 1) % 3) * size + ((currentPosition + 1) % 3 + 1) * spacing,
                            ((currentPosition + 1) / 3) * size + ((currentPosition + 1) / 3 + 1) * spacing
                    };
                } else {
                    offset = new float[] {
                            (containerWidth / 2 - spacing / 2 - size) + currentPosition * (spacing + size),
                            (currentPosition / 3) * size + (currentPosition / 3 + 1) * spacing
                    };
                }
                break;
            case 9:
                offset = new float[] {
                        (currentPosition % 3) * size + ((currentPosition % 3) + 1) * spacing,
                        (currentPosition / 3) * size + ((currentPosition / 3) + 1) * spacing
                };
                break;
            // Counts outside 1 to 9 put every tile at the origin.
            default:
                offset = new float[] {0, 0};
        }
        return offset;
    }

}

/*
 * Builds a QR symbol from text: the text's UTF-8 bytes are encoded, split into blocks with
 * Reed-Solomon error correction, and laid into a square module grid with the smallest of versions
 * 1 to 10 that fits. encode drives the steps in order: choose the version, build the interleaved
 * codewords, draw the fixed patterns while marking their cells in a parallel reserved array, then
 * fill every unreserved cell with data bits. It then tries all eight masks, scores each with
 * evaluatePenalty, and keeps the lowest. The GF(256) tables filled in init are shared by every
 * Reed-Solomon computation.
 */
package com.velsara.app.core.ui.components

import kotlin.math.abs
import kotlin.math.ceil

object QrCodeMatrix {

    /**
     * modules holds size*size cells in row-major order, so cell (row, col) sits at row * size +
     * col; true cells are the ones evaluatePenalty counts as dark.
     */
    data class Matrix(val version: Int, val size: Int, val modules: BooleanArray) {
        operator fun get(row: Int, col: Int): Boolean = modules[row * size + col]

        /**
         * Emits the cells row by row, '1' for true and '0' for false, giving a string of exactly
         * size*size characters.
         */
        fun toBitString(): String = buildString(modules.size) {
            for (m in modules) append(if (m) '1' else '0')
        }
    }

    /**
     * Returns null for empty text or for text whose UTF-8 form is too long for version 10, which
     * holds at most 213 bytes here.
     */
    fun encode(text: String): Matrix? {
        val byteText = text.encodeToByteArray()
        if (byteText.isEmpty()) return null
        val version = (1..10).firstOrNull { v ->
            val dataCodewords = totalCodewords[v] - ecCodewordsM[v]
            // Capacity is the data bits minus the 4-bit mode indicator and the character count
            // field. For version 1: (26 - 10) * 8 = 128, 128 - 4 - 8 = 116, and 116 / 8 = 14, so
            // up to 14 bytes fit.
            val availableBits = (dataCodewords shl 3) - 4 - (if (v < 10) 8 else 16)
            byteText.size <= availableBits / 8
        } ?: return null

        val codewords = buildCodewords(byteText, version)
        val size = 17 + 4 * version
        val modules = BooleanArray(size * size)
        val reserved = BooleanArray(size * size)

        // Every fixed pattern must be drawn before placeDataBits, because data placement skips
        // only cells already marked in reserved.
        placeFinderPatterns(modules, reserved, size)
        placeTimingPatterns(modules, reserved, size)
        placeAlignmentPatterns(modules, reserved, size, version)
        // Runs now so the format cells are reserved and data avoids them; the bits written here
        // are overwritten later.
        placeFormatInfo(modules, reserved, size, 0) // dummy, updated after mask choice
        if (version >= 7) placeVersionInfo(modules, reserved, size, version)
        placeDataBits(modules, reserved, size, codewords)

        var bestMask = 0
        var bestPenalty = Int.MAX_VALUE
        // applyMask flips bits with XOR, so applying the same mask twice restores the unmasked
        // data. Each trial masks, scores and then unmasks, so every mask starts from the same
        // grid. On a tie the lower mask number wins because the comparison is strict.
        for (mask in 0 until 8) {
            applyMask(modules, reserved, size, mask)
            placeFormatInfo(modules, reserved, size, mask)
            val penalty = evaluatePenalty(modules, size)
            if (penalty < bestPenalty) {
                bestPenalty = penalty
                bestMask = mask
            }
            applyMask(modules, reserved, size, mask)
        }

        // The grid is unmasked again here, so the chosen mask and its matching format bits are
        // applied for good.
        applyMask(modules, reserved, size, bestMask)
        placeFormatInfo(modules, reserved, size, bestMask)

        return Matrix(version, size, modules)
    }

    /**
     * These tables are indexed by version; index 0 is a placeholder so versions 1 to 10 index
     * directly.
     */
    private val totalCodewords = intArrayOf(0, 26, 44, 70, 100, 134, 172, 196, 242, 292, 346)
    private val ecCodewordsM = intArrayOf(0, 10, 16, 26, 36, 48, 64, 72, 88, 110, 130)
    private val blocksM = intArrayOf(0, 1, 1, 1, 2, 2, 4, 4, 4, 5, 5)
    /**
     * Centre coordinates of the alignment patterns per version; versions 0 and 1 have none.
     */
    private val alignCoords: Array<IntArray> = arrayOf(
        intArrayOf(), intArrayOf(),
        intArrayOf(6, 18), intArrayOf(6, 22), intArrayOf(6, 26), intArrayOf(6, 30),
        intArrayOf(6, 34), intArrayOf(6, 22, 38), intArrayOf(6, 24, 42),
        intArrayOf(6, 26, 46), intArrayOf(6, 28, 50)
    )
    /**
     * gfExp is doubled to 512 entries so gfMul can add two logarithms (each at most 254) without
     * reducing modulo 255.
     */
    private val gfExp = IntArray(512)
    private val gfLog = IntArray(256)

    /**
     * Walks the powers of 2 in GF(256): each step doubles x and, if it overflows 8 bits, XORs with
     * 0x11D to bring it back below 256, filling both the power table and its inverse log table.
     */
    init {
        var x = 1
        for (i in 0 until 255) {
            gfExp[i] = x
            gfLog[x] = i
            x = x shl 1
            if (x and 0x100 != 0) x = x xor 0x11D
        }
        for (i in 255 until 512) gfExp[i] = gfExp[i - 255]
    }

    /**
     * Multiplies by adding discrete logs; zero has no log, so it is handled first.
     */
    private fun gfMul(a: Int, b: Int): Int {
        if (a == 0 || b == 0) return 0
        return gfExp[gfLog[a] + gfLog[b]]
    }

    /**
     * Multiplies out the factors (x + gfExp[i]) for i from 0 to degree-1, with coefficients
     * ordered from the highest power down. The result has degree+1 entries and a leading 1.
     */
    private fun rsGeneratorPoly(degree: Int): IntArray {
        var poly = intArrayOf(1)
        for (i in 0 until degree) {
            val factor = intArrayOf(1, gfExp[i])
            val newPoly = IntArray(poly.size + 1)
            for (a in poly.indices) {
                for (b in factor.indices) {
                    newPoly[a + b] = newPoly[a + b] xor gfMul(poly[a], factor[b])
                }
            }
            poly = newPoly
        }
        return poly
    }

    /**
     * Polynomial long division of data followed by ecLen zeros by the generator. Because gen[0] is
     * 1, each step clears res[i], so only the last ecLen entries can stay non-zero, and those form
     * the remainder.
     */
    private fun rsComputeRemainder(data: IntArray, ecLen: Int): IntArray {
        val gen = rsGeneratorPoly(ecLen)
        val res = IntArray(data.size + ecLen)
        data.copyInto(res)
        for (i in data.indices) {
            val coeff = res[i]
            if (coeff != 0) {
                for (j in gen.indices) {
                    res[i + j] = res[i + j] xor gfMul(gen[j], coeff)
                }
            }
        }
        return res.copyOfRange(data.size, res.size)
    }

    /**
     * Returns the bit length of value, one more than the index of its highest set bit, and 0 for
     * 0. The BCH loops use it as a polynomial degree.
     */
    private fun bchDigit(value: Int): Int {
        var v = value
        var digit = 0
        while (v != 0) { digit++; v = v ushr 1 }
        return digit
    }

    /**
     * Puts the 3 mask bits above a 10-bit BCH remainder, then XORs the fixed 0x5412 pattern; with
     * mask 0, data and remainder are both 0, so the result is 0x5412 itself.
     */
    private fun formatBits(maskPattern: Int): Int {
        val data = (maskPattern and 7) shl 10
        val G15 = 0x537
        var rem = data
        // Each step XORs in the generator shifted to line up with rem's top bit, so rem shrinks
        // until it is shorter than the 11-bit generator.
        while (bchDigit(rem) >= bchDigit(G15)) {
            rem = rem xor (G15 shl (bchDigit(rem) - bchDigit(G15)))
        }
        return (data or rem) xor 0x5412
    }

    /**
     * Version number in the top 6 bits and a 12-bit BCH remainder below, 18 bits in all; no XOR
     * pattern is applied.
     */
    private fun versionBits(version: Int): Int {
        val data = version shl 12
        val G18 = 0x1F25
        var rem = data
        while (bchDigit(rem) >= bchDigit(G18)) {
            rem = rem xor (G18 shl (bchDigit(rem) - bchDigit(G18)))
        }
        return data or rem
    }

    /**
     * Builds the data bitstream (mode indicator, byte count, bytes), pads it to dataCw codewords,
     * computes error-correction codewords for each block, and interleaves them into totalCw
     * codewords.
     */
    private fun buildCodewords(bytes: ByteArray, version: Int): IntArray {
        val totalCw = totalCodewords[version]
        val ecTotal = ecCodewordsM[version]
        val dataCw = totalCw - ecTotal
        val countBits = if (version < 10) 8 else 16

        val bits = ArrayList<Int>(dataCw shl 3)
        fun push(value: Int, bits2: Int) {
            for (i in bits2 - 1 downTo 0) bits.add((value ushr i) and 1)
        }
        push(0b0100, 4)
        push(bytes.size, countBits)
        for (b in bytes) push(b.toInt() and 0xFF, 8)
        // The terminator has up to 4 zero bits but is cut short when fewer bits of capacity
        // remain.
        push(0, minOf(4, (dataCw shl 3) - bits.size))
        while (bits.size % 8 != 0) bits.add(0)

        val dataBytes = IntArray(dataCw)
        for (i in 0 until bits.size / 8) {
            var v = 0
            for (j in 0 until 8) v = (v shl 1) or bits[i * 8 + j]
            dataBytes[i] = v
        }
        // Codewords left unfilled alternate 0xEC and 0x11, starting with 0xEC.
        var pad = 0
        for (i in bits.size / 8 until dataCw) {
            dataBytes[i] = if (pad % 2 == 0) 0xEC else 0x11
            pad++
        }

        val numBlocks = blocksM[version]
        // The last blocks get one extra data codeword. Version 9: 292 % 5 = 2, so 3 short blocks
        // of 58 - 22 = 36 and 2 long blocks of 37, totalling 182 = 292 - 110.
        val shortBlocks = numBlocks - (totalCw % numBlocks)
        val shortBlockDataLen = totalCw / numBlocks - ecTotal / numBlocks
        val ecLenPerBlock = ecTotal / numBlocks
        val dataBlocks = Array(numBlocks) { IntArray(0) }
        val ecBlocks = Array(numBlocks) { IntArray(0) }
        var offset = 0
        var maxLen = 0
        for (i in 0 until numBlocks) {
            val blockLen = if (i < shortBlocks) shortBlockDataLen else shortBlockDataLen + 1
            dataBlocks[i] = dataBytes.copyOfRange(offset, offset + blockLen)
            ecBlocks[i] = rsComputeRemainder(dataBlocks[i], ecLenPerBlock)
            offset += blockLen
            if (blockLen > maxLen) maxLen = blockLen
        }
        // Data codewords are taken column by column across the blocks, skipping the missing last
        // codeword of short blocks. All error-correction codewords follow, interleaved the same
        // way.
        var idx = 0
        val result = IntArray(totalCw)
        for (i in 0 until maxLen) {
            for (j in 0 until numBlocks) {
                if (i < dataBlocks[j].size) result[idx++] = dataBlocks[j][i]
            }
        }
        for (i in 0 until ecLenPerBlock) {
            for (j in 0 until numBlocks) result[idx++] = ecBlocks[j][i]
        }
        return result
    }

    /**
     * Writes a fixed-pattern cell and marks it so placeDataBits and applyMask leave it alone.
     */
    private fun setReserved(modules: BooleanArray, reserved: BooleanArray, size: Int, r: Int, c: Int, v: Boolean) {
        modules[r * size + c] = v
        reserved[r * size + c] = true
    }

    /**
     * Each finder spans -1..7 around its origin so the light separator ring is drawn too. The
     * origins are top-left, bottom-left (row size-7) and top-right (column size-7).
     */
    private fun placeFinderPatterns(modules: BooleanArray, reserved: BooleanArray, size: Int) {
        val origins = listOf(Pair(0, 0), Pair(size - 7, 0), Pair(0, size - 7))
        for ((ro, co) in origins) {
            for (r in -1..7) {
                // Separator cells that would fall outside the grid are skipped.
                if (ro + r !in 0 until size) continue
                for (c in -1..7) {
                    if (co + c !in 0 until size) continue
                    val v = (r in 0..6 && (c == 0 || c == 6)) ||
                        (c in 0..6 && (r == 0 || r == 6)) ||
                        (r in 2..4 && c in 2..4)
                    setReserved(modules, reserved, size, ro + r, co + c, v)
                }
            }
        }
    }

    /**
     * Row 6 and column 6 alternate between the finders, with true on even indices.
     */
    private fun placeTimingPatterns(modules: BooleanArray, reserved: BooleanArray, size: Int) {
        for (i in 8 until size - 8) {
            val v = i % 2 == 0
            setReserved(modules, reserved, size, i, 6, v)
            setReserved(modules, reserved, size, 6, i, v)
        }
    }

    private fun placeAlignmentPatterns(modules: BooleanArray, reserved: BooleanArray, size: Int, version: Int) {
        val coords = alignCoords[version]
        for (i in coords.indices) for (j in coords.indices) {
            // The three corner positions would overlap the finder patterns, so they are skipped.
            if ((i == 0 && j == 0) || (i == 0 && j == coords.lastIndex) || (i == coords.lastIndex && j == 0)) continue
            val cr = coords[i]; val cc = coords[j]
            for (r in -2..2) for (c in -2..2) {
                val v = r == -2 || r == 2 || c == -2 || c == 2 || (r == 0 && c == 0)
                setReserved(modules, reserved, size, cr + r, cc + c, v)
            }
        }
    }

    /**
     * Bit i goes to a 6x3 block at rows i/3, columns size-11 + i%3, and is mirrored to the
     * transposed block at the bottom left.
     */
    private fun placeVersionInfo(modules: BooleanArray, reserved: BooleanArray, size: Int, version: Int) {
        val bits = versionBits(version)
        for (i in 0 until 18) {
            val v = (bits ushr i) and 1 == 1
            val r = i / 3; val c = size - 11 + i % 3
            setReserved(modules, reserved, size, r, c, v)
            setReserved(modules, reserved, size, c, r, v)
        }
    }

    /**
     * Bit i is written twice. The first copy runs down column 8: rows 0-5, then rows 7-8, skipping
     * timing row 6, then rows size-7 to size-1. The second runs along row 8: columns size-1 to
     * size-8, then column 7, then columns 5 to 0.
     */
    private fun placeFormatInfo(modules: BooleanArray, reserved: BooleanArray, size: Int, maskPattern: Int) {
        val bits = formatBits(maskPattern)
        for (i in 0 until 15) {
            val v = (bits ushr i) and 1 == 1
            when {
                i < 6 -> setReserved(modules, reserved, size, i, 8, v)
                i < 8 -> setReserved(modules, reserved, size, i + 1, 8, v)
                else -> setReserved(modules, reserved, size, size - 15 + i, 8, v)
            }
            when {
                i < 8 -> setReserved(modules, reserved, size, 8, size - i - 1, v)
                i < 9 -> setReserved(modules, reserved, size, 8, 15 - i, v)
                else -> setReserved(modules, reserved, size, 8, 14 - i, v)
            }
        }
        // This cell is always set true and reserved, whatever the mask.
        setReserved(modules, reserved, size, size - 8, 8, true)
    }

    /**
     * Fills unreserved cells in two-column strips from the right edge, moving up first and
     * reversing at each edge. Within a row the right column comes before the left. Bits are taken
     * most significant first from each codeword.
     */
    private fun placeDataBits(modules: BooleanArray, reserved: BooleanArray, size: Int, codewords: IntArray) {
        var bitIdx = 0
        var col = size - 1
        var dir = -1
        var row = size - 1
        while (col > 0) {
            // Column 6 holds the vertical timing pattern, so from there on each strip is shifted
            // one column left.
            if (col == 6) col--
            while (true) {
                for (c in 0..1) {
                    val cc = col - c
                    if (!reserved[row * size + cc]) {
                        // Cells left over after the last codeword bit are set false.
                        val bit = if (bitIdx < codewords.size * 8) {
                            val byteIdx = bitIdx shr 3
                            val b = codewords[byteIdx]
                            val bitPos = 7 - (bitIdx and 7)
                            ((b ushr bitPos) and 1) == 1
                        } else false
                        modules[row * size + cc] = bit
                        bitIdx++
                    }
                }
                row += dir
                // Stepping past an edge undoes the step, reverses direction and moves to the next
                // strip.
                if (row < 0 || row >= size) {
                    row -= dir; dir = -dir
                    col -= 2; break
                }
            }
        }
    }

    /**
     * Each mask flips a cell when its condition on row r and column c holds; any number outside
     * 0..7 flips nothing.
     */
    private fun maskCondition(mask: Int, r: Int, c: Int): Boolean = when (mask) {
        0 -> (r + c) % 2 == 0
        1 -> r % 2 == 0
        2 -> c % 3 == 0
        3 -> (r + c) % 3 == 0
        4 -> (r / 2 + c / 3) % 2 == 0
        5 -> r * c % 2 + r * c % 3 == 0
        6 -> (r * c % 2 + r * c % 3) % 2 == 0
        7 -> ((r * c % 3 + (r + c) % 2) % 2) == 0
        else -> false
    }

    /**
     * Only unreserved cells are flipped, so fixed patterns and format bits never change.
     */
    private fun applyMask(modules: BooleanArray, reserved: BooleanArray, size: Int, mask: Int) {
        for (r in 0 until size) for (c in 0 until size) {
            if (!reserved[r * size + c] && maskCondition(mask, r, c)) {
                modules[r * size + c] = !modules[r * size + c]
            }
        }
    }

    /**
     * Scores a masked grid, and lower is better. It adds points for long runs, 2x2 blocks, two
     * fixed 11-cell patterns in rows and columns, and imbalance between true and false cells.
     */
    private fun evaluatePenalty(modules: BooleanArray, size: Int): Int {
        var penalty = 0
        for (r in 0 until size) {
            var run = 0; var prev: Boolean? = null
            var colRun = 0; var prevCol: Boolean? = null
            for (c in 0 until size) {
                val rm = modules[r * size + c]
                // Rows and columns are scanned together by swapping indices; a run of length n >=
                // 5 adds n - 2 when it ends.
                if (rm == prev) { run++ } else { if (run >= 5) penalty += run - 2; prev = rm; run = 1 }
                val cm = modules[c * size + r]
                if (cm == prevCol) { colRun++ } else { if (colRun >= 5) penalty += colRun - 2; prevCol = cm; colRun = 1 }
            }
            // Runs still open at the end of a line are scored here.
            if (run >= 5) penalty += run - 2
            if (colRun >= 5) penalty += colRun - 2
        }
        // Each 2x2 square of equal cells adds 3, and overlapping squares each count.
        for (r in 0 until size - 1) for (c in 0 until size - 1) {
            val m = modules[r * size + c]
            if (modules[r * size + c + 1] == m && modules[(r + 1) * size + c] == m && modules[(r + 1) * size + c + 1] == m) penalty += 3
        }
        for (r in 0 until size) {
            var s1 = 0; var s2 = 0
            for (c in 0 until size) {
                // s1 and s2 keep the last 11 cells of the row and column as bits; from the 11th
                // cell on, a match with either constant adds 40.
                s1 = ((s1 shl 1) and 0x7FF) or (if (modules[r * size + c]) 1 else 0)
                if (c >= 10 && (s1 == 0x5D0 || s1 == 0x05D)) penalty += 40
                s2 = ((s2 shl 1) and 0x7FF) or (if (modules[c * size + r]) 1 else 0)
                if (c >= 10 && (s2 == 0x5D0 || s2 == 0x05D)) penalty += 40
            }
        }
        val total = modules.size
        val darkCount = modules.count { it }
        // Balance penalty. For 441 cells with 230 true: 230 * 100 / 441 = 52.15, / 5 = 10.43, ceil
        // gives 11, |11 - 10| * 10 = 10.
        penalty += abs(ceil(darkCount.toDouble() * 100 / total / 5).toInt() - 10) * 10
        return penalty
    }
}

/*
 * Checks the MIC class's statistics on small hand-checked inputs: the combined score list, Pearson
 * correlation, Euclidean distance, the histogram, entropy and the permutation lists.
 */
package pelnodex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

class MICTest {

	@Test
	void mutualInformationOfAPerfectlyDependentPair() {
		// Identical inputs give Pearson 1, distance 0 and a mutual information equal to the
		// entropy. The entropy is 1 bit, as for two equally filled bins.
		ArrayList<String> result = MIC.CalcMICandPearsonSimple(new float[] { 1, 2, 3, 4 }, new float[] { 1, 2, 3, 4 }, 2, 5);
		assertEquals("1", result.get(0)); // MIC, in bits
		assertEquals("1", result.get(1)); // Pearson
		assertEquals("1", result.get(2)); // entropy
		assertEquals("0", result.get(3)); // distance
	}

	@Test
	void pearsonOfALinearAndAnAntiLinearPair() {
		float[] x = { 1, 2, 3, 4 };
		// 3,5,7,9 is 2x+1 and 8,6,4,2 is 10−2x, so the correlations are exactly 1 and −1.
		assertEquals(1.0, MIC.CalculatePearsonCorrelation(x, 4, new float[] { 3, 5, 7, 9 }, 4, "Y"), 1e-9);
		assertEquals(-1.0, MIC.CalculatePearsonCorrelation(x, 4, new float[] { 8, 6, 4, 2 }, 4, "Y"), 1e-9);
	}

	@Test
	void distancePadsWithZerosOrCutsToTheShorterLength() {
		float[] x = { 3, 4 };
		float[] y = { 0, 0, 5 };
		// With "Y", x is padded to 3,4,0: 9+16+25 = 50. With "N", both are cut to two values:
		// 3²+4² = 25, giving 5.
		assertEquals(Math.sqrt(50), MIC.CalculateEucledianDistance(x, 2, y, 3, "Y"), 1e-9);
		assertEquals(5.0, MIC.CalculateEucledianDistance(x, 2, y, 3, "N"), 1e-9);
		assertEquals(Math.sqrt(50), MIC.CalculateEucledianDistance(y, 3, x, 2, "Y"), 1e-9);
	}

	@Test
	void histogramPutsTheMaximumInTheLastBinAndEntropyIsInBits() {
		// Over 0..4 with two bins, 0 and 1 fall in the first bin. 2, 3 and the maximum 4 fall in
		// the last.
		assertArrayEquals(new int[] { 2, 3 }, MIC.GeneIntensityHistogram(new double[] { 0, 1, 2, 3, 4 }, 2));
		// Four equal counts give −4·¼·log2(¼) = 2 bits. A single filled bin gives 0.
		assertEquals(2.0, MIC.GeneEnropy(new int[] { 5, 5, 5, 5 }, 4), 1e-9);
		assertEquals(0.0, MIC.GeneEnropy(new int[] { 7, 0 }, 2), 1e-9);
	}

	@Test
	void permutationsGiveOneValueEachAndReachEveryOrder() {
		ArrayList<String> result = MIC.CalcMICandPearsonSimple(new float[] { 1, 2, 3 }, new float[] { 1, 2, 4 }, 3, 300);
		for (int i = 4; i <= 6; i++) {
			// Entries 4 to 6 each hold one comma-separated value per permutation, 300 here.
			assertEquals(300, result.get(i).split(",").length);
		}
		for (int i = 7; i <= 11; i += 2) {
			// The pairs 7–8, 9–10 and 11–12 must each be ordered, the first no greater than the
			// second.
			assertTrue(Float.parseFloat(result.get(i)) <= Float.parseFloat(result.get(i + 1)));
		}
		// 3 samples have 6 orders; a shuffle that reaches only the even ones gives 3 Pearson values
		assertTrue(new HashSet<String>(Arrays.asList(result.get(5).split(","))).size() > 3);
	}
}

/*
 * Multiplies and transposes int matrices stored as arrays of rows. A ragged or column-less input,
 * or mismatched inner sizes, yields an empty 0×0 array instead of an exception.
 */
package com.norrilor.lib.utils;

/**
 * 矩阵
 */
public class MatrixUtils {

    /**
     * 矩阵乘法
     */
    public static int[][] matrixMulti(int[][] A, int[][] B) {
        int[][] C;
        if (!isMatrix(A) || !isMatrix(B)) {
            C = new int[0][0];
        } else {
            int m = A.length;
            int p1 = A[0].length;
            int p2 = B.length;
            int n = B[0].length;
            if (p1 != p2) { // 判断A、B是否可以相乘
                C = new int[0][0];
            } else {
                // New int arrays start at zero, so += builds each C[i][j] as row i of A dotted
                // with column j of B; a 2×3 times a 3×2 gives a 2×2.
                C = new int[m][n];
                for (int i = 0; i < m; i++) {
                    for (int j = 0; j < n; j++) {
                        for (int r = 0; r < p1; r++) {
                            C[i][j] += (A[i][r] * B[r][j]);
                        }
                    }
                }
            }
        }
        return C;
    }

    /**
     * 矩阵转置
     */
    public static int[][] matrixTrans(int[][] A) {
        int[][] T;
        if (!isMatrix(A)) {
            T = new int[0][0];
        } else {
            int m = A.length;
            int n = A[0].length;
            // A 2×3 input gives a 3×2 result.
            T = new int[n][m]; // 矩阵转置，行变列，列变行
            for (int i = 0; i < n; i++) {
                for (int j = 0; j < m; j++) {
                    T[i][j] = A[j][i];
                }
            }
        }
        return T;
    }

    /**
     * 判断是否为矩阵
     */
    private static boolean isMatrix(int[][] A) {
        int col = -1; // 判断矩阵是否合理
        for (int[] a : A) {
            if (col == -1) {
                col = a.length;
            } else {
                if (col != a.length) {
                    col = 0;
                    break;
                }
            }
        }
        // col stays positive only if there is at least one row and every row has the same non-zero
        // length.
        if (col > 0) {
            return true;
        } else {
            return false;
        }
    }
}

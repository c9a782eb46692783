/*
 * Groups shared constants: many integer codes, a service name string, and a path string L that is
 * built when the interface is first initialized, from the external storage directory plus the
 * /baidu/tempdata suffix.
 */
package com.baidu.location;

import android.os.Environment;

interface an {
	int A = 41;
	int B = 81;
	int C = 56;
	int D = 54;
	int E = 55;
	int F = 51;
	int G = 53;
	int H = 13;
	int I = 12000;
	int J = 22;
	int K = 65;
	int M = 207;
	int N = 21;
	int O = 1;
	int P = 61;
	int Q = 64;
	int R = 2048;
	int S = 205;
	int T = 11;
	int b = 12;
	int byte_ = 2;
	int c_3 = 14;
	int case_ = 111;
	int char_ = 208;
	int d_3 = 202;
	int e = 24;
	int else_ = 92;
	int f_2 = 204;
	int g_4 = 0;
	int goto_ = 1;
	int h_2 = 42;
	int i_2 = 52;
	int j = 110;
	int k = 31;
	String l_3 = "baidu_location_service";
	int long_ = 43;
	int m_3 = 206;
	int n_3 = 3;
	int new_ = 203;
	int o_3 = 101;
	int p_3 = 57;
	int q_2 = 28;
	int r_2 = 23;
	int s_3 = 27;
	int t_3 = 15;
	int try_ = 25;
	int u_3 = 4;
	int v = 63;
	int void_ = 26;
	int w = 201;
	int x_2 = 62;
	int y_2 = 91;
	int z_2 = 71;
	/**
	 * Evaluated once during interface initialization, so the path keeps the external storage
	 * location seen at first access.
	 */
	String L = Environment.getExternalStorageDirectory()
			.getPath() + "/baidu/tempdata";
}

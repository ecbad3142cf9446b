package com.dalrania.layer;

/**
 * WGS84 좌표를 TM 좌표로 변환해 주는 Util.
 */

public class CoordConverter {

	/**
	 * gridX and gridY hold intermediate values during a conversion, so one instance must not
	 * convert on two threads at once.
	 */
	double pi = Math.PI;

	public double gridX, gridY;

	double equatorRadius = 6377397.155; // 장반경

	double eccentricitySq = 0.006674372231315; // 이심율 제곱

	double falseEasting = 400000.0; // FE

	double falseNorthing = 600000.0; // FN

	double scaleFactor = 0.9999; // 중앙 경선축척계수

	double centralLon = 128.0; // 중앙 경선

	/**
	 * 자오선 호 길이 계산에 사용되는 계수
	 */
	double meridianCoef0 = 1.005037306048555;
	double meridianCoef2 = 0.0050478492403;
	double meridianCoef4 = 1.0563786831e-05;
	double meridianCoef6 = 2.0633322e-08;

	/**
	 * 각도를 라디안으로 변환
	 * 
	 * @param x 각도
	 * @return 라디안
	 */
	double toRadians(double x) {
		return x * pi / 180.0;
	}

	/**
	 * TM 좌표 계산
	 */
	public void toGridCoord(double lat, double lon) {
		// Order matters here. wgs84ToBessel leaves the Bessel latitude in gridX and the longitude
		// in gridY. projectTm reads them as (lat, lon) and then overwrites them with easting and
		// northing.
		wgs84ToBessel(lat, lon);
		projectTm(gridX, gridY);
	}

	/**
	 * 자오선 곡선길이 구하기(위도에 따른 곡선길이), 라디안각 기준
	 * 
	 * @param r 위도
	 * @return 곡선길이
	 */
	double meridianArc(double r) {
		double s;
		s = (equatorRadius * (1 - eccentricitySq))
				* ((meridianCoef0 * r) - (meridianCoef2 * 0.5 * Math.sin(2 * r))
						+ (meridianCoef4 * 0.25 * Math.sin(4 * r)) - (meridianCoef6
						* (1.0 / 6.0) * Math.sin(6 * r)));
		return s;
	}

	/**
	 * TM 평면투영좌표 구하기
	 * 
	 * @param lat 위도
	 * @param lon 경도
	 */
	void projectTm(double lat, double lon) {
		double x, y;
		// The origin is 38°N on the 128° meridian. A Bessel point at (38, 128) gives lambda_0 = 0
		// and M_d = 0, so the result is (400000, 600000).
		double phi_0 = toRadians(38); // 투영 원점의 위도(라디안)
		double lambda_0 = toRadians(lon - centralLon); // 투영원점에서의 경도차(라디안)

		double phi = toRadians(lat);

		// 자오선 곡선길이 구하기(위도에 따른 자오선 곡선길이), 라디안각 기준
		double M = meridianArc(phi);
		double M_0 = meridianArc(phi_0);

		double M_d = M - M_0;

		double N = (equatorRadius)
				/ (Math.sqrt(1 - eccentricitySq
						* (Math.pow(Math.sin(phi), 2))));

		double C = eccentricitySq / (1.0 - eccentricitySq)
				* (Math.pow(Math.cos(phi), 2));

		double tan = Math.tan(phi);

		double T = tan * tan;

		double K_0 = scaleFactor;

		// X방향 평면투영좌표 구하기
		x = K_0
				* (lambda_0 * N * Math.cos(phi)
						+ Math.pow(lambda_0, 3) / 6.0 * N * Math.pow(Math.cos(phi), 3) * (1.0 - T + C)
						+ Math.pow(lambda_0, 5) / 120.0 * N * Math.pow(Math.cos(phi), 5)
						* (5.0 - 18.0 * tan * tan + Math.pow(tan, 4)));

		// Y방향 평면투영좌표 구하기
		y = K_0
				* (M_d + Math.pow(lambda_0, 2) / 2.0 * N * Math.sin(phi) * Math.cos(phi)
						+ Math.pow(lambda_0, 4) / 24.0 * N * Math.sin(phi) * Math.pow(Math.cos(phi), 3)
						* (5.0 - T + C * 9.0));

		gridX = x + falseEasting;
		gridY = y + falseNorthing;
	}

	/**
	 * WGS84 -> Bessel
	 */
	void wgs84ToBessel(double lat, double lon) {
		double N = 0, M = 0;
		double dx, dy, dz;

		double lat2 = pi / 180 * lat;
		double lon2 = pi / 180 * lon;

		N = 6378137.0 / Math.pow(1 - Math.sin(lat2) * Math.sin(lat2) * 0.0066943799901413165, 0.5);

		M = 6335439.3272928195 / Math.pow(1 - 0.0066943799901413165 * (Math.sin(lat2) * Math.sin(lat2)), 1.5);

		dx = -664;
		dy = 128;
		dz = -481;

		double dLat = (dx * Math.cos(lat2) - Math.sin(lat2) * dy * Math.cos(lon2)
				- Math.sin(lat2) * dz * Math.sin(lon2) + -66.50099918989025 * Math.sin(2.0 * lat2)) / M;

		double dLon = (dz * Math.cos(lon2) - dy * Math.sin(lon2)) / (N * Math.cos(lat2));

		// These are still degrees, with latitude in gridX and longitude in gridY. They are not
		// grid coordinates yet.
		gridX = lat + dLat * (180 / pi);
		gridY = lon + dLon * (180 / pi);
	}
}

/*
 * Plain record of one calculator row; every field but m_compression is zero or null until set.
 */
package bellevio.com.atecsubsystem;

/**
 * Calculator settings of one resolution (Calaculator_DataBase row).
 */
class CalculatorData {
	double m_RDays;
	double m_HDDSpace;
	// Calculator tests equals("Normal") on a row that may be default-built; "High" is its default.
	String m_compression = "High";
	String m_resolution;
	int m_num_Of_Cams;
	int m_quality;
	int m_fps;
	int m_video_System;
	int m_mode;
}

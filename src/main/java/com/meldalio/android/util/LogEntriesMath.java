/*
 * Computes summary figures over a list of log entries: the blood glucose mean, variance and
 * standard deviation, counts of readings at or beyond the high and low thresholds, and sums of
 * bolus units, carbohydrates and exercise duration. The mg/dL getters compute lazily and cache
 * their results in fields, with zero meaning not yet computed. Deviation is built on variance,
 * which is built on the average, and the average scan also fills the hyper and hypo counts. The
 * unit-aware getters take the cached mg/dL figures and convert them according to the settings'
 * unit.
 */
package com.meldalio.android.util;

import com.meldalio.android.domain.LogEntry;
import com.meldalio.android.domain.TherapySettings;

import java.util.List;

public class LogEntriesMath {
	private List<LogEntry> mLogEntries;
	private final TherapySettings mSettings;
	/**
	 * The thresholds are read from the settings once, at construction, while the unit choice is
	 * asked of mSettings on every call.
	 */
	private float mBloodGlucoseHighMgDl;
	private float mBloodGlucoseLowMgDl;
	
	/**
	 * Each cached result uses zero to mean not yet computed, so a result that really is zero is
	 * recomputed on every call.
	 */
	private float mAverageMgDl = 0;
	private float mVarianceMgDl = 0;
	private float mDeviationMgDl = 0;
	private float mBolusSum = 0;
	private float mCarbsSum = 0;
	private int mActivitySum = 0;
	
	/**
	 * -1 marks the counts as not yet filled; getBloodGlucoseAverageMgDl sets them as a side effect
	 * of its scan.
	 */
	private int mHypers = -1;
	private int mHypos = -1;

	public LogEntriesMath (List<LogEntry> logEntries, TherapySettings settings) {
		mLogEntries = logEntries;
		mSettings = settings;
		mBloodGlucoseHighMgDl = settings.getBloodGlucoseHighMgDl();
		mBloodGlucoseLowMgDl = settings.getBloodGlucoseLowMgDl();
	}
	
	public float getBloodGlucoseAverage() {
		mAverageMgDl = getBloodGlucoseAverageMgDl();
		
		if (mAverageMgDl != 0) {
			if (mSettings.isUnitMgDl()) {
				return mAverageMgDl;
			} else {
				return mAverageMgDl / TherapySettings.BLOOD_GLUCOSE_MG_DL_TO_MMOL_L_DIVISOR;
			}
		} else {
			return 0;
		}
	}
	
	/**
	 * tries to find out if the blood glucose averages are valid (if there is at least one
	 * valid value)
	 */
	public boolean hasBloodGlucoseValue() {
		boolean hasValue = false;
		
		for (LogEntry log : mLogEntries) {
			Float value = log.getBloodGlucoseMeasurement();
			
			// A zero reading counts as a value here, though the average, variance and hyper/hypo
			// counts all skip zero readings.
			if ((value != null) && (!value.isNaN())) {
				hasValue = true;
				break;
			}
		}
		
		return hasValue;
	}
	
	public float getBloodGlucoseAverageMgDl() {
		if (mAverageMgDl != 0) {
			return mAverageMgDl;
		} else {
			// The counts are reset before the scan so that a repeated recomputation, which happens
			// whenever the average is still zero, does not add to earlier totals.
			mHypers = 0;
			mHypos = 0;
			
			if (mLogEntries.size() != 0) {
				float sum = 0;
				int size = 0;
				
				for (LogEntry log : mLogEntries) {
					Float value = log.getBloodGlucoseMeasurement();
					// Null, zero and NaN readings are left out of both the sum and the count.
					if ((value != null) && (value != 0) && (!value.isNaN())) {
						sum = sum + value;
						size++;
						
						// A reading at or above the high threshold is a hyper; otherwise one at or
						// below the low threshold is a hypo. With high 180 and low 70, the
						// readings 200, 120 and 70 give one hyper and one hypo.
						if (value >= mBloodGlucoseHighMgDl) {
							mHypers++;
						} else if (value <= mBloodGlucoseLowMgDl) {
							mHypos++;
						}
					}
				}
				
				// With no usable reading, the average stays zero rather than dividing by zero.
				if (size > 0) {
					mAverageMgDl = sum / size;
				}
				
				return mAverageMgDl;
			} else {
				return 0;
			}
		}
	}
	
	public float getBloodGlucoseVariance() {
		mVarianceMgDl = getBloodGlucoseVarianceMgDl();
		
		if (mVarianceMgDl != 0) {
			if (mSettings.isUnitMgDl()) {
				return mVarianceMgDl;
			} else {
				// A variance is in squared units, so the factor is squared too.
				return mVarianceMgDl / (TherapySettings.BLOOD_GLUCOSE_MG_DL_TO_MMOL_L_DIVISOR * TherapySettings.BLOOD_GLUCOSE_MG_DL_TO_MMOL_L_DIVISOR);
			}
		} else {
			return 0;
		}
	}
	
	public float getBloodGlucoseVarianceMgDl() {
		if (mVarianceMgDl != 0) {
			return mVarianceMgDl;
		} else if (mLogEntries.size() != 0) {
			// The mean must be current before the deviations from it are summed.
			mAverageMgDl = getBloodGlucoseAverageMgDl();
			
			float temp = 0;
			int size = 0;
			
			for (LogEntry log : mLogEntries) {
				Float value = log.getBloodGlucoseMeasurement();
				if ((value != null) && (value != 0) && (!value.isNaN())) {
					// This is the population variance: the sum of squared differences is divided
					// by the count of usable readings, not by the count minus one. For example,
					// readings 100 and 140 have mean 120 and variance 400.
					temp = temp + (mAverageMgDl - value) * (mAverageMgDl - value);
					size++;
				}
			}
			
			if (size > 0) {
				mVarianceMgDl = temp / size;
			}
			
			return mVarianceMgDl;
		} else {
			return 0;
		}
	}
	
	public float getBloodGlucoseDeviation() {
		mDeviationMgDl = getBloodGlucoseDeviationMgDl();
		
		if (mDeviationMgDl != 0) {
			if (mSettings.isUnitMgDl()) {
				return mDeviationMgDl;
			} else {
				return mDeviationMgDl / TherapySettings.BLOOD_GLUCOSE_MG_DL_TO_MMOL_L_DIVISOR;
			}
		} else {
			return 0;
		}
	}
	
	public float getBloodGlucoseDeviationMgDl() {
		if (mDeviationMgDl != 0) {
			return mDeviationMgDl;
		} else {
			if (mVarianceMgDl == 0) {
				mVarianceMgDl = getBloodGlucoseVarianceMgDl();
			}
			
			if (mVarianceMgDl != 0) {
				// The standard deviation is the square root of the variance, so a variance of 400
				// gives 20.
				mDeviationMgDl = (float) Math.sqrt(getBloodGlucoseVarianceMgDl());
				
				return mDeviationMgDl;
			} else {
				return 0;
			}
		}
	}

	public int getHypers() {
		// This runs the average scan, which fills both counts, if that scan has not run yet.
		if (mHypers == -1) {
			getBloodGlucoseAverageMgDl();
		}
		
		return mHypers;
	}
	
	public int getHypos() {
		if (mHypos == -1) {
			getBloodGlucoseAverageMgDl();
		}
		
		return mHypos;
	}
	
	public float getBolusSum() {
		if (mBolusSum != 0) {
			return mBolusSum;
		} else {
			float sum = 0;
			
			for (LogEntry log : mLogEntries) {
				// Each entry is asked for its bolus units using the settings passed in; null, zero
				// and NaN values are skipped.
				Float value = log.getInsulineBolusUnits(mSettings);
				if ((value != null) && (value != 0) && (!value.isNaN())) {
					sum = sum + value;
				}
			}
			
			mBolusSum = sum;
			
			return mBolusSum;
		}
	}
	
	public int getActivityDurationSum() {
		if (mActivitySum != 0) {
			return mActivitySum;
		} else {
			int sum = 0;
			
			for (LogEntry log : mLogEntries) {
				Integer value = log.getExerciseDuration();
				// Durations are summed as ints, and null and zero entries are skipped.
				if ((value != null) && (value != 0)) {
					sum = sum + value;
				}
			}
			
			mActivitySum = sum;
			
			return mActivitySum;
		}
	}
	
	public float getCarbsSum() {
		if (mCarbsSum != 0) {
			return mCarbsSum;
		} else {
			float sum = 0;
			
			for (LogEntry log : mLogEntries) {
				// Carbohydrates are likewise read with the settings, and null and zero values are
				// skipped.
				Float value = log.getMealCarbohydrates(mSettings);
				if ((value != null) && (value != 0)) {
					sum = sum + value;
				}
			}
			
			mCarbsSum = sum;
			
			return mCarbsSum;
		}
	}
}

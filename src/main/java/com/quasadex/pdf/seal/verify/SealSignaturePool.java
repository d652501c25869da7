/*
 * Caches SealSignature objects per page, loaded from MuPDFCore, and keeps a list of all of them
 * ordered by signing sequence. loadSignature replaces a page's list but reuses existing objects
 * for unchanged fields, so their results survive a reload; sortAllSealAnnotList must be called
 * afterwards to rebuild mSortSignatureList. Every method that reads or changes the per-page map
 * holds the pool's lock.
 */
package com.quasadex.pdf.seal.verify;

import android.util.SparseArray;

import com.artifex.mupdf.MuPDFCore;
import com.artifex.mupdf.SignatureWidget;
import com.quasadex.pdf.seal.util.FLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 文档中各页的签名，通过MuPDFCore读取
 */
public class SealSignaturePool {
	private final MuPDFCore mCore;
	private final SparseArray<List<SealSignature>> mPageSignatures = new SparseArray<List<SealSignature>>();
	/** 全部已加载的签名，按签名先后排序 */
	public List<SealSignature> mSortSignatureList = new ArrayList<SealSignature>();

	public SealSignaturePool(MuPDFCore core) {
		mCore = core;
	}

	public synchronized void clear() {
		mPageSignatures.clear();
		mSortSignatureList = new ArrayList<SealSignature>();
	}

	/**
	 * 读取第page页的签名。已加载且未变化的签名保留其验证结果。
	 * @return 读取失败时为false
	 */
	public boolean loadSignature(int page) {
		SignatureWidget[] widgets;
		try {
			// The core is queried before the lock is taken; only the merge below holds it.
			widgets = mCore.getSignatures(page);
		} catch (Exception e) {
			FLog.e("读取第%d页签名失败: %s", page, e.getMessage());
			return false;
		}
		synchronized (this) {
			List<SealSignature> old = mPageSignatures.get(page);
			List<SealSignature> list = new ArrayList<SealSignature>();
			for (SignatureWidget widget : widgets) {
				SealSignature signature = null;
				if (old != null) {
					for (SealSignature s : old) {
						// If several old entries match, the last one found wins.
						if (s.isSameWidget(widget)) {
							signature = s;
						}
					}
				}
				if (signature == null) {
					signature = new SealSignature(widget);
				} else {
					signature.updateWidget(widget);
				}
				list.add(signature);
			}
			// Old entries with no matching widget are dropped along with the previous list.
			mPageSignatures.put(page, list);
		}
		return true;
	}

	public synchronized void sortAllSealAnnotList() {
		List<SealSignature> all = new ArrayList<SealSignature>();
		for (int i = 0; i < mPageSignatures.size(); i++) {
			all.addAll(mPageSignatures.valueAt(i));
		}
		Collections.sort(all, new Comparator<SealSignature>() {
			@Override
			public int compare(SealSignature a, SealSignature b) {
				// SparseArray yields pages in ascending key order and the sort is stable, so equal
				// sequences keep page-then-field order.
				return a.getSequence() - b.getSequence();
			}
		});
		mSortSignatureList = all;
	}

	/**
	 * @return 第page页的签名；该页未加载时为null
	 */
	public synchronized List<SealSignature> getSignatureList(int page) {
		return mPageSignatures.get(page);
	}

	/**
	 * 页面坐标(x, y)处的签名，重叠时取后签的
	 */
	public synchronized SealSignature hitSealAnnot(int page, float x, float y) {
		List<SealSignature> list = mPageSignatures.get(page);
		SealSignature hit = null;
		if (list != null) {
			for (SealSignature s : list) {
				// Strict > keeps the first one found when two overlapping fields share a sequence.
				if (s.getWidgetRect().contains(x, y) && (hit == null || s.getSequence() > hit.getSequence())) {
					hit = s;
				}
			}
		}
		return hit;
	}
}

package com.zendanor.Consolette.medialibrary;

import android.os.Bundle;

import java.util.Stack;

/**
 * 画面遷移を制御するクラスです.
 */
public class TransitionManager {
	/**
	 * 遷移で使う画面のインターフェースです
	 */
	public static interface State {
		/**
		 * 画面のIDを返します.
		 * @return 画面のID
		 */
		public int getScreenKind();
	}

	/**
	 * 画面遷移時の所有者のインターフェースです.
	 */
	public static interface Owner {
		/**
		 * 画面の初期化の指示を出します.
		 * @param screenKind 指定する画面のID
		 * @param params 画面の情報
		 */
		public void startScreen(int screenKind, Bundle params);
		/**
		 * 指定した画面の状態を復元します
		 * @param state 状態
		 * @param passBack 返却用の情報
		 */
		public void restoreScreen(State state, Bundle passBack);
		/**
		 * 現在の画面のステートを取得します.
		 * @return 現在の画面のステート
		 */
		public State getCurrentScreenState();
	}

	/**
	 * 画面状態のベースクラスです.
	 */
	public abstract static class StateBase implements State {
		/**
		 * バンドルデータ
		 */
		public Bundle mBundle;

		/**
		 * StateBaseのコンストラクタです
		 */
		public StateBase() {
		}

		/**
		 * バンドルを引数にとるコンストラクタです.
		 * @param bundle バンドルのデータ
		 */
		public StateBase(final Bundle bundle) {
			mBundle = bundle;
		}
	}

	private Owner mOwner;
	private Stack<State> mHistory;

	/**
	 * 構築関数です.
	 * @param owner 画面遷移を実装しているオーナークラス
	 */
	public TransitionManager(final Owner owner) {
		mHistory = new Stack<State>();
		mOwner = owner;
	}

	/**
	 * 戻るの指示をします.
	 */
	public void back() {
		// Stack.pop() throws EmptyStackException when no screen is saved.
		mOwner.restoreScreen(mHistory.pop(), null);
	}

	/**
	 * 指定した情報を持って戻る指示をします.
	 * @param passBack　指定情報
	 */
	public void back(final Bundle passBack) {
		mOwner.restoreScreen(mHistory.pop(), passBack);
	}

	/**
	 * 指定した画面に戻る指示をします.
	 * @param screenKind 指定する画面のID
	 */
	public void backTo(final int screenKind) {
		backTo(screenKind, null);
	}

	/**
	 * 指定したIDの画面に戻ります.
	 * @param screenKind 指定する画面のID
	 * @param passBack 戻す情報
	 */
	public void backTo(final int screenKind, final Bundle passBack) {
		// スタック中の情報を破棄して指定したIDの画面の前まで破棄
		while (!mHistory.isEmpty() && mHistory.peek().getScreenKind() != screenKind) {
			// Example: history A, B, C with C on top. backTo(B) pops C, then pops and restores B,
			// leaving A. If B is absent, the history ends empty and B is started fresh.
			mHistory.pop();
		}

		// スタックが空だった場合は最新画面が同じものなのでそのまま初期化終了
		if (mHistory.isEmpty()) {
			mOwner.startScreen(screenKind, passBack);
		} else {

			mOwner.restoreScreen(mHistory.pop(), passBack);
		}
	}

	/**
	 * 新しいルート画面を作成する際に指定します.
	 * @param screenKind 画面のID
	 * @param bundle 追加するバンドルデータ
	 */
	public void newRoot(final int screenKind, final Bundle bundle) {
		// Clears all saved screens, so back() has nothing to return to.
		mHistory.clear();
		mOwner.startScreen(screenKind, bundle);
	}

	/**
	 * 新しい画面をオープンする場合に指定します.
	 * @param screenKind 画面のID
	 * @param bundle ステートに含むバンドルデータ
	 */
	public void open(final int screenKind, final Bundle bundle) {
		open(screenKind, bundle, true);
	}

	/**
	 * 新しい画面をオープンする場合に指定します.
	 * @param screenKind 画面のID
	 * @param bundle ステートに含むバンドルデータ
	 * @param saveState 保存するステートかどうかのフラグ
	 */
	public void open(final int screenKind, final Bundle bundle, final boolean saveState) {
		// With saveState false the current screen is not saved, and back() skips over it.
		if (saveState) {
			State state = mOwner.getCurrentScreenState();
			if (state != null) {
			// A null state is not saved, so back() returns to the screen before it.
			mHistory.push(state);
		}
		}
		mOwner.startScreen(screenKind, bundle);
	}

	/**
	 * 以前の画面のIDを取得します.
	 * @return 以前の画面のID
	 */
	public int getPreviousScreenKind() {
		// Returns -1 when no screen is saved.
		return !mHistory.empty() ? mHistory.peek().getScreenKind() : -1;
	}
}

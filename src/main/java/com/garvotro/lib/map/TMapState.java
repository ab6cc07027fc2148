package com.garvotro.lib.map;

/**
 * The steps of loading a floor map in MapView: prepare (building JSON, common icons), load the
 * floor's SVG, ready, or failed.
 */
public enum TMapState {
	EPrepare, ELoadingMapSvg, EMapSvgReady, EError
}

package com.garvotro.lib.http.response;

/*
** Json
*/
public class BuildingResponse extends BaseJsonResponse
{
}

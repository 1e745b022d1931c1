package com.daldavel.module.userengagement;

public interface UserEngagementNetworkInterface
{
}

/*
 * Exposes installer actions as thin pass-throughs: assignInfo goes to the installer repository
 * with a lock QR, and assignMac goes to the product repository with a QR and MAC. Each returns
 * LiveData of a Resource, so callers observe it for loading, success or error.
 */
package com.alvitia.rentaren.ui.installer

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.alvitia.rentaren.repository.InstallerRepository
import com.alvitia.rentaren.repository.ProductRepository
import com.alvitia.rentaren.util.WatchmanPreferenceHelper
import com.alvitia.rentaren.vo.installer.AssignInfoResponse
import com.rentaren.wdnetwork.vo.Resource
import com.rentaren.wdnetwork.vo.response.StatusResponse

import javax.inject.Inject

class InstallerViewModel @Inject constructor(
        private val preferences: WatchmanPreferenceHelper,
        private val installerRepository: InstallerRepository,
        private val productRepository: ProductRepository) : ViewModel() {

    fun assignInfo(lockQr: String): LiveData<Resource<AssignInfoResponse>> {
        return installerRepository.assignInfo(lockQr)
    }

    fun assignMac(qr: String, mac: String): LiveData<Resource<StatusResponse>> {
        return productRepository.assignMac(qr, mac)
    }
}

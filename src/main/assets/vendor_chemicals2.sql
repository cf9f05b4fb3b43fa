INSERT INTO bt_vendor_chemicals (id, chemicalName, linearFormula, weight, vendorId, sku, url) VALUES
(201, 'IPTG', 'C9H18O5S', 238.30, 3, 'B3-0201', 'https://www.vendor-three.example/product/B3-0201'),
(202, 'X-Gal', 'C14H15BrClNO6', 408.63, 3, 'B3-0202', 'https://www.vendor-three.example/product/B3-0202'),
(203, 'Bromophenol blue', 'C19H10Br4O5S', 669.96, 3, 'B3-0203', 'https://www.vendor-three.example/product/B3-0203')
